/*
 * Holds directions for one task as a list of per-leg shapes.
 */
package apk.drivers.remote.models.taskdirections

data class TaskDirectionsModel(
    val taskId: Long,
    val legs: List<LegDirectionsModel>
)
