/*
 * Links one shape to a leg, identified by a Long legId.
 */
package apk.drivers.data.models.taskdirections

data class LegDirectionsEntity(
    val legId: Long,
    val shape: DirectionsShapeEntity,
)
