/*
 * Holds one task's summary: its title, timing, lateness, state, waypoints and optional route.
 */
package apk.drivers.data.models.taskview

import apk.drivers.data.models.task.TaskStateEntity
import java.util.Date

/**
 * Waypoints default to an empty list, so callers may leave them out.
 */
data class TaskViewEntity(
    val id : Long,
    val title : String,
    val arrivalDatetime : Date?,
    val eta : Date?,
    val lateness: Long?,
    val state : TaskStateEntity,
    val waypoints : List<TaskViewWaypointEntity> = emptyList<TaskViewWaypointEntity>(),
    val route : RouteAttributesEntity?)
