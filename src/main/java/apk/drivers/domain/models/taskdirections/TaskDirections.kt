/*
 * Groups the per-leg directions of one task under its taskId.
 */
package apk.drivers.domain.models.taskdirections

data class TaskDirections(
    val taskId : Long,
    val legs : List<LegDirections>
)
