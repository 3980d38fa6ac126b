/*
 * Labels the encoding of the data string held in a DirectionsShape.
 */
package apk.drivers.domain.models.taskdirections

enum class ShapeType {
    GOOGLE_POLYLINE,
    FLEXIBLE_POLYLINE,
    UNKNOWN,
}
