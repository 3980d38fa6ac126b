/*
 * Request data carrying the new task state for a status change.
 */
package apk.drivers.data.models.changetaskstatus

import apk.drivers.domain.models.task.TaskState

data class ChangeTaskStatusRequestEntity(
    val state: TaskState
)
