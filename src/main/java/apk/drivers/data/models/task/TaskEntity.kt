/*
 * Models a task with its title, state and route, plus optional notes, arrival time and current
 * leg.
 */
package apk.drivers.data.models.task

import java.util.Date

data class TaskEntity(
    val id: Long,
    val title: String,
    val notes: String?,
    val arrivalDatetime: Date?,
    val currentLegId: Long?,
    val state: TaskStateEntity,
    val route: RouteEntity
)
