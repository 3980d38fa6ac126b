/*
 * one route leg from a start to an end waypoint with its shape; duration and distance may be null.
 */
package apk.drivers.data.models.task

data class RouteLegEntity(
    val id: Long,
    val start: WaypointEntity,
    val end: WaypointEntity,
    val shape: ShapeEntity,
    val duration: Long?,
    val distance: Long?
)
