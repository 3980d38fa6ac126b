/*
 * a whole route: its legs and rest points in list order, nullable duration and distance totals,
 * and its routing parameters.
 */
package apk.drivers.data.models.task

data class RouteEntity(
    val legs: List<RouteLegEntity>,
    val restpoints: List<RestPointEntity>,
    val duration: Long?,
    val distance: Long?,
    val routingParams: RoutingParametersEntity
)
