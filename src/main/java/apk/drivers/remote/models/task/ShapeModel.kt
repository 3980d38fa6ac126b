/*
 * Pairs an encoded shape string with the type naming its format.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class ShapeModel(
    @SerializedName("data")
    val data: String,
    @SerializedName("type")
    val type: ShapeTypeModel
)
