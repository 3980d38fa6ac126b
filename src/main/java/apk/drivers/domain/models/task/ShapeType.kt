/*
 * Lists the two kinds a Shape can be tagged with, parcelled by name.
 */
package apk.drivers.domain.models.task

enum class ShapeType {
    GOOGLE_POLYLINE,
    FLEXIBLE_POLYLINE
}
