/*
 * Describes one route leg between a start and an end Waypoint, with its Shape and optional
 * duration and distance, and converts it to and from a Parcel. CREATOR reads fields in exactly the
 * order writeToParcel writes them: id, start, end, shape, then each nullable Long as a 1/0 flag
 * followed by the value only when the flag is 1.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

data class RouteLeg(
    val id: Long,
    val start: Waypoint,
    val end: Waypoint,
    val shape: Shape,
    var duration: Long?,
    var distance: Long?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<RouteLeg> {
        override fun createFromParcel(parcel: Parcel): RouteLeg {
            return RouteLeg(
                parcel.readLong(),
                Waypoint.CREATOR.createFromParcel(parcel),
                Waypoint.CREATOR.createFromParcel(parcel),
                Shape.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null
            )
        }

        override fun newArray(size: Int): Array<RouteLeg?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        start.writeToParcel(parcel, 0)
        end.writeToParcel(parcel, 0)
        shape.writeToParcel(parcel, 0)
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeLong(duration!!)
        } else {
            parcel.writeInt(0)
        }
        if (distance != null) {
            parcel.writeInt(1)
            parcel.writeLong(distance!!)
        } else {
            parcel.writeInt(0)
        }
    }
}
