/*
 * Gson-mapped object that carries the driver's numeric ID and sits inside User.
 */
package apk.drivers.repository.data.login

import com.google.gson.annotations.SerializedName

data class Mappings(
    @SerializedName("driverId")
    val driverId: Long
)
