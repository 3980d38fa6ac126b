/*
 * Carries one domain TaskState as the target state of a task.
 */
package apk.drivers.domain.models.changetaskstatus

import apk.drivers.domain.models.task.TaskState

data class ChangeTaskStatusRequest(
    val state: TaskState
)
