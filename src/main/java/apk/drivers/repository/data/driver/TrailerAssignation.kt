/*
 * Gson-mapped pairing of an object id with a trailer id, tagged by a Type.
 */
package apk.drivers.repository.data.driver

import com.google.gson.annotations.SerializedName

data class TrailerAssignation(
    @SerializedName("objectId")
    val objectId: Long,
    @SerializedName("trailerId")
    val trailerId: Long,
    @SerializedName("type")
    val type: Type
)
