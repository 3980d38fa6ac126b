/*
 * Describes one route leg from a start waypoint to an end waypoint with its shape, while its
 * duration and distance are var and nullable, so they can be filled in after parsing.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class RouteLegModel(
    @SerializedName("id") val id: Long,
    @SerializedName("start") val start: WaypointModel,
    @SerializedName("end") val end: WaypointModel,
    @SerializedName("shape") val shape: ShapeModel,
    @SerializedName("duration") var duration: Long?,
    @SerializedName("distance") var distance: Long?,
)
