/*
 * Describes a rest stop by kind, duration and location. It parcels the enum name, then the
 * duration as a long, then the coordinate's two doubles written inline.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

data class RestPoint(
    val type: RestPointType,
    val duration: Long,
    val coordinate: LatLong
): Parcelable {

    /**
     * enumValueOf throws if the stored name matches no RestPointType constant, and
     * LatLong.createFromParcel reads the next two doubles directly.
     */
    private constructor(parcel: Parcel) : this(
        enumValueOf(parcel.readString()!!),
        parcel.readLong(),
        LatLong.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeLong(duration)
        coordinate.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RestPoint> {
        override fun createFromParcel(parcel: Parcel): RestPoint {
            return RestPoint(parcel)
        }

        override fun newArray(size: Int): Array<RestPoint?> {
            return arrayOfNulls(size)
        }
    }
}
