/*
 * Caches one waypoint of a task view as a Room row with optional coordinate, timing and notes.
 */
package apk.drivers.cache.models.taskview.waypoint

import androidx.room.Embedded
import androidx.room.Entity

import apk.drivers.cache.models.task.route.leg.waypoint.AddressCached
import apk.drivers.cache.models.task.route.leg.waypoint.LatLong
import java.util.Date

/**
 * The composite key lets one waypoint id repeat under different tasks, but not twice within one
 * task.
 */
@Entity(tableName = "task_view_waypoint", primaryKeys = ["taskId", "id"])
data class TaskViewWaypointCached(
    val id: Long,
    val taskId: Long,
    @Embedded(prefix = "coordinate_")
    val coordinate: LatLong?,
    val arrivalPlannedAt: Date?,
    val visitedAt: Date?,
    val address: AddressCached,
    val notes: String?,
)
