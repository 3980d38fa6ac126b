/*
 * Holds one shape as a raw string, tagged with its ShapeTypeEntity.
 */
package apk.drivers.data.models.taskdirections

data class DirectionsShapeEntity(
    val data: String,
    val type: ShapeTypeEntity,
)
