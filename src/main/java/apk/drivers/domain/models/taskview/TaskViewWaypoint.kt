/*
 * One stop of a TaskView; its arrivalPlannedAt stands in as the task's arrival when the task has
 * none of its own.
 */
package apk.drivers.domain.models.taskview

import apk.drivers.domain.models.task.Address
import apk.drivers.domain.models.task.LatLong

import java.util.Date

data class TaskViewWaypoint(
    val id: Long,
    val coordinate: LatLong?,
    val arrivalPlannedAt: Date?,
    val visitedAt: Date?,
    val address: Address,
    val notes: String?
)
