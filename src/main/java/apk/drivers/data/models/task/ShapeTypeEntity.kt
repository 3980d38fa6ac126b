/*
 * Lists the two encodings a shape's data string may use.
 */
package apk.drivers.data.models.task

enum class ShapeTypeEntity {
    GOOGLE_POLYLINE,
    FLEXIBLE_POLYLINE
}
