/*
 * Pairs a cached task with its route and that route's legs.
 */
package apk.drivers.cache.models.task

import apk.drivers.cache.models.task.route.RouteWithLegsCached

data class TaskWithRouteCached(
        val task: TaskCached,
        val routeWithLegs: RouteWithLegsCached
)
