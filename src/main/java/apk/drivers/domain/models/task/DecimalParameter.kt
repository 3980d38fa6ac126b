/*
 * Pairs a string key with a Double and passes it through a Parcel as the key, then the value. It
 * is a plain class, so equality and hashing go by reference, not by contents.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

class DecimalParameter(
    val key: String,
    val value: Double
): Parcelable {

    /**
     * Throws if the parcel holds a null key.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeDouble(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DecimalParameter> {
        override fun createFromParcel(parcel: Parcel): DecimalParameter {
            return DecimalParameter(parcel)
        }

        override fun newArray(size: Int): Array<DecimalParameter?> {
            return arrayOfNulls(size)
        }
    }
}
