/*
 * Names the two kinds of rest point, and SerializedName ties each constant to its JSON string.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

enum class RestPointTypeModel {
    @SerializedName("SHORT")
    SHORT,

    @SerializedName("LONG")
    LONG
}
