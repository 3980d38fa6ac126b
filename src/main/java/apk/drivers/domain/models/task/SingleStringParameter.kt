/*
 * Holds a key and value string pair that can pass through a Parcel, with writeToParcel and Creator
 * both handling key first and value second.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

data class SingleStringParameter(val key: String, val value: String): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(value)
    }

    class Creator : Parcelable.Creator<SingleStringParameter> {
        /**
         * Reading in a different order would silently swap key and value, since both are plain
         * strings.
         */
        override fun createFromParcel(parcel: Parcel): SingleStringParameter {
            return SingleStringParameter(
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SingleStringParameter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SingleStringParameter> = Creator()
    }
}
