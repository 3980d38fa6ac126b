/*
 * Pairs a string key with a boolean flag and makes it Parcelable, writing the key first and then
 * the flag as an int.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

data class BooleanParameter(
    val key: String,
    val value: Boolean
): Parcelable {

    /**
     * A null key read from the parcel makes the !! throw, and any non-zero int reads as true.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeInt(if (value) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BooleanParameter> {
        override fun createFromParcel(parcel: Parcel): BooleanParameter {
            return BooleanParameter(parcel)
        }

        override fun newArray(size: Int): Array<BooleanParameter?> {
            return arrayOfNulls(size)
        }
    }
}
