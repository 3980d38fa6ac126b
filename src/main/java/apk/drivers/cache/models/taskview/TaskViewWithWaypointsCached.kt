/*
 * Pairs one cached task view with its waypoint list; carries no Room annotations.
 */
package apk.drivers.cache.models.taskview

import apk.drivers.cache.models.taskview.waypoint.TaskViewWaypointCached

data class TaskViewWithWaypointsCached(
    val taskView: TaskViewCached,
    val taskViewWaypoints: List<TaskViewWaypointCached>
)
