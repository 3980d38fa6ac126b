/*
 * Encoded polyline text plus the format needed to decode it.
 */
package apk.drivers.cache.models.task.route.leg.shape

data class ShapeCached(
    val data: String,
    val type: ShapeTypeCached
)
