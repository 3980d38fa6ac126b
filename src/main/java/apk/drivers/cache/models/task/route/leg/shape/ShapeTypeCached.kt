/*
 * Names the encoding used by a leg shape's data string.
 */
package apk.drivers.cache.models.task.route.leg.shape

enum class ShapeTypeCached {
    GOOGLE_POLYLINE,
    FLEXIBLE_POLYLINE
}
