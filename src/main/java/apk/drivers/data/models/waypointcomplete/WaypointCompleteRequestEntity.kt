package apk.drivers.data.models.waypointcomplete

import b0.a.a.b

/**
 * The visit time is the only field and has no default.
 */
data class WaypointCompleteRequestEntity(
    val visitedAt: b
)
