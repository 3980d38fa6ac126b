/*
 * Gson-mapped list of task views plus a nullable token that can be reassigned after parsing.
 */
package apk.drivers.remote.models.taskview

import com.google.gson.annotations.SerializedName

data class TaskViewCollectionModel(
    @SerializedName("token")
    var token: Int?,
    @SerializedName("items")
    val items: List<TaskViewModel>,
)
