/*
 * A stop on a leg with its position, planned and actual visit times, address and notes.
 */
package apk.drivers.cache.models.task.route.leg.waypoint

import androidx.room.Embedded

import java.util.Date

data class WaypointCached(
    val id: Long,
    @Embedded(prefix = "coordinate_")
    val coordinate: LatLong,
    val arrivalPlannedAt: Date?,
    val visitedAt: Date?,
    val address: AddressCached,
    val notes: String?
)
