/*
 * Format tags for ShapeModel data; Gson maps unrecognised JSON strings to null.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

enum class ShapeTypeModel {
    @SerializedName("GOOGLE_POLYLINE")
    GOOGLE_POLYLINE,
    @SerializedName("FLEXIBLE_POLYLINE")
    FLEXIBLE_POLYLINE,
}
