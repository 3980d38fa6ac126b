/*
 * Gson-mapped driver record; only lastName is nullable and mutable after parsing.
 */
package apk.drivers.repository.data.driver

import com.google.gson.annotations.SerializedName

data class Driver(
    @SerializedName("id")
    val id: Int,

    @SerializedName("firstName")
    val firstName: String,

    @SerializedName("lastName")
    var lastName: String?,

    @SerializedName("clientId")
    val clientId: Int

)
