package apk.drivers.remote.models.taskview

import apk.drivers.remote.models.task.AddressModel
import apk.drivers.remote.models.task.LatLongModel

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * A waypoint, i.e. a location to visit as part of the task.
 *
 * @param coordinate Coordinate to visit, may be null.
 * @param arrivalPlannedAt is the planned arrival time.
 * @param visitedAt is the time when the waypoint has been visited.
 */
data class TaskViewWaypointModel(
    @SerializedName("id")
    val id: Long,
    @SerializedName("coordinate")
    val coordinate: LatLongModel?,
    @SerializedName("arrivalPlannedAt")
    val arrivalPlannedAt: Date?,
    @SerializedName("visitedAt")
    val visitedAt: Date?,
    @SerializedName("address")
    val address: AddressModel,
    @SerializedName("notes")
    val notes: String?
)
