// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.routing

import com.here.android.mpa.common.GeoCoordinate

/**
 * A point a route passes: a stop, or a via point the route only runs through.
 */
class RouteWaypoint @JvmOverloads constructor(
    val originalPosition: GeoCoordinate,
    val waypointType: Type = Type.STOP_WAYPOINT
) {
    enum class Type { STOP_WAYPOINT, VIA_WAYPOINT }
}
