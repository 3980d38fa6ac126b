/*
 * Pairs an encoded shape string with the ShapeType that names its encoding.
 */
package apk.drivers.domain.models.taskdirections

data class DirectionsShape(
    val data: String,
    val type: ShapeType,
)
