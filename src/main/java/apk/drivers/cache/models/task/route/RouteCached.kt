package apk.drivers.cache.models.task.route

import apk.drivers.cache.models.task.route.restpoint.RestPointCached
import apk.drivers.cache.models.task.route.routingparameters.RoutingParametersCached

/**
 * Duration and distance are nullable, so a route can lack totals.
 */
data class RouteCached(
    val taskId: Long,
    val restPoints: List<RestPointCached>,
    val duration: Long?,
    val distance: Long?,
    val routingParams: RoutingParametersCached
)
