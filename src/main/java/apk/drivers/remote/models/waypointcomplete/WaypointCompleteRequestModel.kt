package apk.drivers.remote.models.waypointcomplete

import org.joda.time.DateTime

/**
 * Represents json body part of api request used to set waypoint as completed
 */
data class WaypointCompleteRequestModel(
	val visitedAt: DateTime
)
