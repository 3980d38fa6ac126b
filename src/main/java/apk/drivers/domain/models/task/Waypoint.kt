/*
 * Models one route point with its coordinate, address, planned and actual visit times, and notes,
 * and parcels itself. Nested LatLong and Address write themselves into the same Parcel, and
 * Creator reads every field back in the written order, so both sides must change together.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

typealias WaypointId = Long

data class Waypoint(
        val id: WaypointId,
        val coordinate: LatLong,
        val arrivalPlannedAt: Date?,
        val visitedAt: Date?,
        val address: Address,
        val notes: String?
): Parcelable {
    /**
     * A waypoint counts as completed once visitedAt is set, whatever arrivalPlannedAt holds.
     */
    val isCompleted: Boolean get() {
        return visitedAt != null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        coordinate.writeToParcel(dest, 0)
        // Dates go as Serializable, which lets a null date round-trip.
        dest.writeSerializable(arrivalPlannedAt)
        dest.writeSerializable(visitedAt)
        address.writeToParcel(dest, 0)
        dest.writeString(notes)
    }

    class Creator : Parcelable.Creator<Waypoint> {
        override fun createFromParcel(parcel: Parcel): Waypoint {
            return Waypoint(
                    parcel.readLong(),
                    LatLong.CREATOR.createFromParcel(parcel),
                    parcel.readSerializable() as Date?,
                    parcel.readSerializable() as Date?,
                    Address.CREATOR.createFromParcel(parcel),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Waypoint?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Waypoint> = Creator()
    }
}
