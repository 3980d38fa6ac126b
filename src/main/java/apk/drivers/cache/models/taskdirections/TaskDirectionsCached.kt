/*
 * Groups per-leg route shapes under one task id, in list order.
 */
package apk.drivers.cache.models.taskdirections

data class TaskDirectionsCached(
    val taskId: Long,
    val legs: List<LegDirectionsCached>
)
