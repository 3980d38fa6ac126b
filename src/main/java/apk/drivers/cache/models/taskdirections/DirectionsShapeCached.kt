/*
 * Pairs an encoded route shape string with its encoding format.
 */
package apk.drivers.cache.models.taskdirections

data class DirectionsShapeCached(
    val data: String,
    val type: TaskDirectionsShapeTypeCached
)
