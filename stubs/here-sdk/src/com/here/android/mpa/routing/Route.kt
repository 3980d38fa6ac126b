// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.routing

import com.here.android.mpa.common.GeoCoordinate
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * A route of straight legs through the plan's waypoints. Its length is measured along them, its
 * driving time follows from the length and an average speed for the plan's options.
 */
class Route internal constructor(plan: RoutePlan) {

    enum class TrafficPenaltyMode { DISABLED, OPTIMAL }

    private val waypoints = (0 until plan.waypointCount).map { plan.getWaypoint(it) }
    private val options = plan.routeOptions

    val routeGeometry: List<GeoCoordinate> = waypoints.map { it.originalPosition }

    val destination: GeoCoordinate?
        get() = routeGeometry.lastOrNull()

    /** Distance from the start to each point of the geometry, in metres. */
    private val offsets: List<Double> = routeGeometry.indices.map { index ->
        (1..index).sumOf { routeGeometry[it - 1].distanceTo(routeGeometry[it]) }
    }

    val length: Int = offsets.lastOrNull()?.roundToInt() ?: 0

    /** Driving time in seconds. */
    internal val duration: Long = (length / (averageSpeedKmh() / 3.6)).roundToLong()

    val maneuvers: List<Maneuver> = buildManeuvers()

    /** The replanning of what is left of this route from [position] with the same options. */
    internal fun remainingPlan(position: GeoCoordinate, traveled: Double) = RoutePlan().apply {
        routeOptions = options
        addWaypoint(RouteWaypoint(position))
        waypoints.indices.filter { offsets[it] > traveled }.forEach { addWaypoint(waypoints[it]) }
    }

    /** The point [distance] metres along the route. */
    internal fun positionAt(distance: Double): GeoCoordinate {
        val index = offsets.indexOfFirst { it >= distance }
        if (index <= 0) return if (index == 0) routeGeometry.first() else routeGeometry.last()
        val legLength = offsets[index] - offsets[index - 1]
        return routeGeometry[index - 1].towards(routeGeometry[index], (distance - offsets[index - 1]) / legLength)
    }

    /** Where [point] lies along the route: metres from the start and metres off the route. */
    internal fun project(point: GeoCoordinate): Pair<Double, Double> =
        (1 until routeGeometry.size).map { index ->
            val from = routeGeometry[index - 1]
            val to = routeGeometry[index]
            val legLength = offsets[index] - offsets[index - 1]
            val fraction = if (legLength == 0.0) 0.0 else {
                // flat projection onto the leg, good enough for legs of a few hundred kilometres
                val scale = Math.cos(Math.toRadians(from.latitude))
                val dx = (to.longitude - from.longitude) * scale
                val dy = to.latitude - from.latitude
                val px = (point.longitude - from.longitude) * scale
                val py = point.latitude - from.latitude
                ((px * dx + py * dy) / (dx * dx + dy * dy)).coerceIn(0.0, 1.0)
            }
            val onLeg = from.towards(to, fraction)
            Pair(offsets[index - 1] + legLength * fraction, onLeg.distanceTo(point))
        }.minByOrNull { it.second } ?: Pair(0.0, routeGeometry.firstOrNull()?.distanceTo(point) ?: 0.0)

    /** A maneuver at each stop, at each via point where the road turns, and at the end. */
    private fun buildManeuvers(): List<Maneuver> {
        val points = (1 until routeGeometry.size).mapNotNull { index ->
            if (index == routeGeometry.size - 1) return@mapNotNull Triple(index, Maneuver.Action.END, Maneuver.Turn.NO_TURN)
            val angle = turnAngle(index)
            val turn = when {
                abs(angle) < 10 -> Maneuver.Turn.NO_TURN
                abs(angle) < 45 -> if (angle > 0) Maneuver.Turn.LIGHT_RIGHT else Maneuver.Turn.LIGHT_LEFT
                abs(angle) < 135 -> if (angle > 0) Maneuver.Turn.QUITE_RIGHT else Maneuver.Turn.QUITE_LEFT
                else -> if (angle > 0) Maneuver.Turn.HEAVY_RIGHT else Maneuver.Turn.HEAVY_LEFT
            }
            when {
                waypoints[index].waypointType == RouteWaypoint.Type.STOP_WAYPOINT -> Triple(index, Maneuver.Action.STOPOVER, turn)
                turn != Maneuver.Turn.NO_TURN -> Triple(index, Maneuver.Action.JUNCTION, turn)
                else -> null
            }
        }
        return points.mapIndexed { i, (index, action, turn) ->
            val next = points.getOrNull(i + 1)?.first ?: index
            Maneuver(
                action, turn, routeGeometry[index], offsets[index].roundToInt(),
                (offsets[next] - offsets[index]).roundToInt()
            )
        }
    }

    /** Change of heading at point [index], degrees, positive to the right. */
    private fun turnAngle(index: Int): Double {
        val before = routeGeometry[index - 1].bearingTo(routeGeometry[index])
        val after = routeGeometry[index].bearingTo(routeGeometry[index + 1])
        return ((after - before + 540) % 360) - 180
    }

    private fun averageSpeedKmh(): Double = when (options.transportMode) {
        RouteOptions.TransportMode.PEDESTRIAN -> 5.0
        RouteOptions.TransportMode.CAR -> 90.0
        RouteOptions.TransportMode.TRUCK -> 60.0 -
            5.0 * options.truckTrailersCount.coerceIn(0, 2) -
            if (options.truckShippedHazardousGoods.isEmpty()) 0.0 else 5.0
    }
}
