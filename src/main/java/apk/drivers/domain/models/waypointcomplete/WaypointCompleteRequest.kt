package apk.drivers.domain.models.waypointcomplete

import b0.a.a.b

/**
 * Carries only visitedAt; equals, hashCode and copy come from the data class.
 */
data class WaypointCompleteRequest(
        val visitedAt: b
)
