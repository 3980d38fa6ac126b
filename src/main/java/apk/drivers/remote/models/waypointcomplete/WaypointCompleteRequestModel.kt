package apk.drivers.remote.models.waypointcomplete

import b0.a.a.b

/**
 * Represents json body part of api request used to set waypoint as completed
 */
data class WaypointCompleteRequestModel(
	val visitedAt: b
)
