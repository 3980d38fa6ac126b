/*
 * Enumerates the encoding formats a cached directions shape can declare.
 */
package apk.drivers.cache.models.taskdirections

enum class TaskDirectionsShapeTypeCached {
    GOOGLE_POLYLINE,
    FLEXIBLE_POLYLINE,
    UNKNOWN
}
