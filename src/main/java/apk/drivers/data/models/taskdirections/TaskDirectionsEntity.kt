/*
 * Groups the per-leg shapes of one task, kept in list order.
 */
package apk.drivers.data.models.taskdirections

data class TaskDirectionsEntity(
    val taskId: Long,
    val legs: List<LegDirectionsEntity>,
)
