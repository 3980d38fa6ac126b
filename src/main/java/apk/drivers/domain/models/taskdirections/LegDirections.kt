/*
 * Ties one encoded DirectionsShape to the leg identified by legId.
 */
package apk.drivers.domain.models.taskdirections

data class LegDirections(
    val legId : Long,
    val shape : DirectionsShape
)
