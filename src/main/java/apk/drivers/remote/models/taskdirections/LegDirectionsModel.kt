/*
 * Pairs a leg id with that leg's directions shape.
 */
package apk.drivers.remote.models.taskdirections

data class LegDirectionsModel(
    val legId: Long,
    val shape: DirectionsShapeModel
)
