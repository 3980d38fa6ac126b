/*
 * Holds a postal address that Gson maps to and from JSON, with each field keyed by its
 * SerializedName.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the JSON leaves that field null.
 */
data class AddressModel(
    @SerializedName("country") val country: String?,
    @SerializedName("countryCode") val countryCode: String?,
    @SerializedName("county") val county: String?,
    @SerializedName("region") val region: String?,
    @SerializedName("locality") val locality: String?,
    @SerializedName("street") val street: String?,
    @SerializedName("houseNumber") val houseNumber: String?,
    @SerializedName("zip") val zip: String?,
)
