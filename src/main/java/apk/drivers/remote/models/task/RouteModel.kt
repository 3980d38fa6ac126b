/*
 * Holds a whole route as Gson reads it, with its legs, rest points, optional totals and routing
 * parameters.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class RouteModel(
    @SerializedName("legs") val legs: List<RouteLegModel>,
    @SerializedName("restpoints") val restpoints: List<RestPointModel>,
    @SerializedName("duration") val duration: Long?,
    @SerializedName("distance") val distance: Long?,
    @SerializedName("routingParams") val routingParams: RoutingParametersModel,
)
