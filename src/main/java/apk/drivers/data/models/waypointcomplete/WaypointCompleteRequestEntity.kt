/*
 * Wraps a single Joda-Time DateTime, visitedAt, for completing a waypoint.
 */
package apk.drivers.data.models.waypointcomplete

import org.joda.time.DateTime

data class WaypointCompleteRequestEntity(
    val visitedAt: DateTime
)
