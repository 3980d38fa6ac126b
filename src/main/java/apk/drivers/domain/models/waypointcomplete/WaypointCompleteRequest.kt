/*
 * Carries the time a waypoint was visited, as a Joda DateTime.
 */
package apk.drivers.domain.models.waypointcomplete

import org.joda.time.DateTime

data class WaypointCompleteRequest(
        val visitedAt: DateTime
)
