/*
 * Defines a Room row in task_view, keyed by task id, with optional timing and route data.
 */
package apk.drivers.cache.models.taskview

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

import apk.drivers.cache.models.task.TaskStateCached
import java.util.Date

/**
 * Route columns become route_duration and route_distance.
 */
@Entity(tableName = "task_view")
data class TaskViewCached(
    @PrimaryKey
    val id: Long,
    val title: String,
    val arrivalDatetime: Date?,
    val eta: Date?,
    val lateness: Long?,
    val state: TaskStateCached,
    @Embedded(prefix = "route_")
    val route: RouteAttributesCached?
)
