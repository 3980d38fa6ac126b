/*
 * Gson-mapped summary of one task: id, title, state, optional timing values, waypoints and a
 * nullable route, each read from the JSON key named beside it.
 */
package apk.drivers.remote.models.taskview

import apk.drivers.remote.models.task.RouteAttributesModel
import apk.drivers.remote.models.task.TaskStateModel

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * The null and empty-list defaults take effect when this is built from Kotlin; Gson sets fields
 * straight from the JSON.
 */
data class TaskViewModel(
    @SerializedName("id")
    val id: Long,
    @SerializedName("title")
    val title: String,
    @SerializedName("arrivalDatetime")
    val arrivalDatetime: Date? = null,
    @SerializedName("eta")
    val eta: Date? = null,
    @SerializedName("lateness")
    val lateness: Long? = null,
    @SerializedName("state")
    val state: TaskStateModel,
    @SerializedName("waypoints")
    val waypoints: List<TaskViewWaypointModel> = emptyList(),
    @SerializedName("route")
    val route: RouteAttributesModel?,
)
