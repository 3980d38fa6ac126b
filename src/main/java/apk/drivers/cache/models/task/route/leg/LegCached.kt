/*
 * Room entity for one leg of a route, linked to its route by the taskId value.
 */
package apk.drivers.cache.models.task.route.leg

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

import apk.drivers.cache.models.task.route.leg.shape.ShapeCached
import apk.drivers.cache.models.task.route.leg.waypoint.WaypointCached

/**
 * Prefixes keep embedded columns apart: the two waypoints' id fields become start_id and end_id.
 */
@Entity(tableName = "leg")
data class LegCached(
    @PrimaryKey
    val id: Long,
    val taskId: Long,
    @Embedded(prefix = "start_")
    val start: WaypointCached,
    @Embedded(prefix = "end_")
    val end: WaypointCached,
    @Embedded(prefix = "shape_")
    val shape: ShapeCached,
    val duration: Long?,
    val distance: Long?
)
