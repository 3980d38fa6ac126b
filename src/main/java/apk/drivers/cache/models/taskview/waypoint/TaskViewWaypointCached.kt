package apk.drivers.cache.models.taskview.waypoint

import apk.drivers.cache.models.task.route.leg.waypoint.AddressCached
import apk.drivers.cache.models.task.route.leg.waypoint.LatLong
import java.util.Date

/**
 * Coordinate, planned arrival, visit time and notes may be null, but address is always required.
 */
data class TaskViewWaypointCached(
    val id: Long,
    val taskId: Long,
    val coordinate: LatLong?,
    val arrivalPlannedAt: Date?,
    val visitedAt: Date?,
    val address: AddressCached,
    val notes: String?,
)
