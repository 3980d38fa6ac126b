/*
 * Pairs a string key with an Int and sends it through a Parcel, key first, then value. The
 * companion named CREATOR gives the class the static field that Android's unparcelling looks up.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

data class IntegerParameter(
    val key: String,
    val value: Int
): Parcelable {


    /**
     * Fails with an exception when the key read back is null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IntegerParameter> {
        override fun createFromParcel(parcel: Parcel): IntegerParameter {
            return IntegerParameter(parcel)
        }

        override fun newArray(size: Int): Array<IntegerParameter?> {
            return arrayOfNulls(size)
        }
    }
}
