/*
 * Lists the formats a directions shape can be tagged with, with UNKNOWN as the catch-all.
 */
package apk.drivers.remote.models.taskdirections

enum class ShapeTypeModel {
    GOOGLE_POLYLINE, FLEXIBLE_POLYLINE, UNKNOWN
}
