/*
 * Holds a latitude and longitude as two Doubles and parcels them in that order. RestPoint writes
 * and reads it inline through these methods rather than as a nested Parcelable.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

data class LatLong(
    val latitude: Double,
    val longitude: Double
): Parcelable {
    /**
     * Reads latitude before longitude, mirroring writeToParcel.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LatLong> {
        override fun createFromParcel(parcel: Parcel): LatLong {
            return LatLong(parcel)
        }

        override fun newArray(size: Int): Array<LatLong?> {
            return arrayOfNulls(size)
        }
    }
}
