/*
 * Gson-mapped object with nullable id and imei numbers, a name and a description.
 */
package apk.drivers.repository.data.driver

import com.google.gson.annotations.SerializedName

/**
 * Built in Kotlin without one, description defaults to an empty string.
 */
data class DriverObject(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("imei")
    val imei: Long?,

    @SerializedName("name")
    val name: String,

    @SerializedName("description")
    val description: String = ""
)
