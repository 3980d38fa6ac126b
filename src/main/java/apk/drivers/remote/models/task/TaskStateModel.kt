/*
 * Task lifecycle states, which Gson maps one-to-one from JSON strings with the same names.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

enum class TaskStateModel {
    @SerializedName("NEW")
    NEW,
    @SerializedName("IN_PROGRESS")
    IN_PROGRESS,
    @SerializedName("CANCELED")
    CANCELED,
    @SerializedName("COMPLETED")
    COMPLETED,
}
