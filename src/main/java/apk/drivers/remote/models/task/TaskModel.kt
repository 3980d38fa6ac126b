/*
 * Gson fills each task property from the JSON key in its annotation; only currentLegId is a var,
 * so it can be changed after parsing without copying the task.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName
import java.util.Date

data class TaskModel(
    @SerializedName("id")
    val id: Long,
    @SerializedName("title")
    val title: String,
    @SerializedName("notes")
    val notes: String?,
    @SerializedName("arrivalDatetime")
    val arrivalDatetime: Date?,
    @SerializedName("currentLegId")
    var currentLegId: Long?,
    @SerializedName("state")
    val state: TaskStateModel,
    @SerializedName("route")
    val route: RouteModel
)
