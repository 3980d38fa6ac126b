package apk.drivers.cache.models.task.route.leg

import apk.drivers.cache.models.task.route.leg.shape.ShapeCached
import apk.drivers.cache.models.task.route.leg.waypoint.WaypointCached

/**
 * Carries its own taskId; nothing here ties it to the route's.
 */
data class LegCached(
    val id: Long,
    val taskId: Long,
    val start: WaypointCached,
    val end: WaypointCached,
    val shape: ShapeCached,
    val duration: Long?,
    val distance: Long?
)
