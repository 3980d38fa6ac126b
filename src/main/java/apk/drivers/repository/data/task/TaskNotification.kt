/*
 * Holds one task's details for a driver, using the domain TaskState and Address; notes, address,
 * duration, distance and arrivalDatetime are nullable and may be absent.
 */
package apk.drivers.repository.data.task

import apk.drivers.domain.models.task.Address
import apk.drivers.domain.models.task.TaskState
import java.util.Date

data class TaskNotification(
    val id: Long,
    val driverId: Long,
    val title: String,
    val notes: String?,
    val state: TaskState,
    val address: Address?,
    val duration: Long?,
    val distance: Long?,
    val arrivalDatetime: Date?,
)
