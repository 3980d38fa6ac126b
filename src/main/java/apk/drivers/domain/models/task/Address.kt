/*
 * Holds a postal address that can be turned into one comma-separated display line and sent through
 * an Android Parcel. formatAddress picks the non-empty parts in a fixed order. The private Parcel
 * constructor and writeToParcel move all eight fields in the same positional order, and CREATOR
 * connects that constructor to Android's unparcelling.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

data class Address(
    val country: String?,
    val countryCode: String?,
    val county: String?,
    val region: String?,
    val locality: String?,
    val street: String?,
    val houseNumber: String?,
    val zip: String?
) : Parcelable {
    /**
     * Joins street, house number, region, locality segments, zip and country with ", ", skipping
     * null or empty parts; countryCode and county are never shown. Example: Main, 5, R, locality
     * "A##B", 123, C gives "Main, 5, R, A, B, 123, C".
     */
    fun formatAddress(): String {
        val locality: String? = this.locality
        // The locality may hold several segments separated by "##"
        val split: Array<String> = if (!locality.isNullOrEmpty()) {
            locality.split("##").dropLastWhile { it.isEmpty() }.toTypedArray()
        } else arrayOf("")
        val list: MutableList<String> = ArrayList()
        if (!street.isNullOrEmpty()) {
            list.add(street)
        }
        if (!houseNumber.isNullOrEmpty()) {
            list.add(houseNumber)
        }
        if (!region.isNullOrEmpty()) {
            list.add(region)
        }
        // A single segment is added without its trailing "##"; separators alone add nothing.
        if (split.size == 1 && !locality.isNullOrEmpty()) {
            list.add(split[0])
        } else if (split.isNotEmpty() && split[0].isNotEmpty()) {
            list.addAll(split.toList())
        }
        if (!zip.isNullOrEmpty()) {
            list.add(zip)
        }
        if (!country.isNullOrEmpty()) {
            list.add(country)
        }
        return list.joinToString(separator = ", ") { it }

    }

    /**
     * Reads must follow writeToParcel's order exactly, and each readString may yield null, which
     * the nullable fields accept.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        parcel.writeString(countryCode)
        parcel.writeString(county)
        parcel.writeString(region)
        parcel.writeString(locality)
        parcel.writeString(street)
        parcel.writeString(houseNumber)
        parcel.writeString(zip)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Address> = object : Parcelable.Creator<Address> {
            override fun createFromParcel(parcel: Parcel): Address {
                return Address(parcel)
            }

            override fun newArray(size: Int): Array<Address?> {
                return arrayOfNulls(size)
            }
        }
    }
}
