/*
 * Pairs one cached route with its list of leg rows.
 */
package apk.drivers.cache.models.task.route

import apk.drivers.cache.models.task.route.leg.LegCached

data class RouteWithLegsCached(
    val route: RouteCached,
    val legs: List<LegCached>
)
