package apk.drivers.task

import apk.drivers.domain.models.task.Task

/**
 * The task the navigation runs on: not loaded yet, loaded, or failed with a reason.
 */
sealed class TaskResponse {
    object Empty : TaskResponse()
    data class Success(val task: Task) : TaskResponse()
    data class Error(val error: String) : TaskResponse()
}
