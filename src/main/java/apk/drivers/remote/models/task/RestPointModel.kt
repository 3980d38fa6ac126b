/*
 * Describes one rest stop on a route, giving its kind, its duration and its coordinate, as Gson
 * maps it from JSON.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class RestPointModel(
    @SerializedName("type") val type: RestPointTypeModel,
    @SerializedName("duration") val duration: Long,
    @SerializedName("coordinate") val coordinate: LatLongModel,
)
