/*
 * Lists the three shape types a DirectionsShapeEntity can carry, including UNKNOWN.
 */
package apk.drivers.data.models.taskdirections

enum class ShapeTypeEntity {
    GOOGLE_POLYLINE,
    FLEXIBLE_POLYLINE,
    UNKNOWN,
}
