/*
 * Gson-mapped assignment event: a nullable object id plus its event type.
 */
package apk.drivers.repository.data.driver

import com.google.gson.annotations.SerializedName

data class DriverAssignation(
    @SerializedName("objectId")
    var objectId: Long?,
    @SerializedName("eventType")
    var eventType: DriverAssignationEventType
)
