/*
 * Pairs a string key with a set of strings and parcels it as the key, a count, then each string.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

data class MultiStringParameter(
    val key: String,
    val values: Set<String>
): Parcelable {
    /**
     * Reads the count, then that many non-null strings into a LinkedHashSet, so the set keeps the
     * written order; a null string throws.
     */
    private constructor(parcel: Parcel): this(
        parcel.readString()!!,
        mutableSetOf<String>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                this.add(parcel.readString()!!)
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        // The reader loops this many times, so the count must match the strings written after it.
        parcel.writeInt(values.size)
        values.forEach {
            parcel.writeString(it)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MultiStringParameter> {
        override fun createFromParcel(parcel: Parcel): MultiStringParameter {
            return MultiStringParameter(parcel)
        }

        override fun newArray(size: Int): Array<MultiStringParameter?> {
            return arrayOfNulls(size)
        }
    }
}
