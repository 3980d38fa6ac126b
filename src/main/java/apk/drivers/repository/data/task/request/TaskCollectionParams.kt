/*
 * Filter for a paged task query: task states, driver ids and which page.
 */
package apk.drivers.repository.data.task.request

import apk.drivers.domain.models.task.TaskState

data class TaskCollectionParams(
    val states: List<TaskState>,
    val driverIds: List<Long>,
    val pageDescriptor: PageDescriptor
)
