// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.routing

/**
 * The waypoints of a route in driving order, with the options to route them by.
 */
class RoutePlan {

    private val waypoints = mutableListOf<RouteWaypoint>()

    var routeOptions = RouteOptions()

    val waypointCount: Int
        get() = waypoints.size

    fun addWaypoint(waypoint: RouteWaypoint): RoutePlan = apply { waypoints.add(waypoint) }

    fun getWaypoint(index: Int): RouteWaypoint = waypoints[index]
}
