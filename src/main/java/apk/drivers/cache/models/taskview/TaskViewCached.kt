package apk.drivers.cache.models.taskview

import apk.drivers.cache.models.task.TaskStateCached
import java.util.Date

/**
 * Times, lateness and route may be null; id, title and state are always set.
 */
data class TaskViewCached(
    val id: Long,
    val title: String,
    val arrivalDatetime: Date?,
    val eta: Date?,
    val lateness: Long?,
    val state: TaskStateCached,
    val route: RouteAttributesCached?
)
