// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.routing

import android.os.Handler
import android.os.Looper

/**
 * Calculates a route for a plan and answers on the main thread, after reporting its progress.
 * There is no road network here: waypoints farther apart than [MAX_CONNECTED_METRES] count as
 * not connected by road.
 */
class CoreRouter {

    interface Listener {
        fun onProgress(percentage: Int)
        fun onCalculateRouteFinished(results: List<RouteResult>, error: RoutingError)
    }

    private val handler = Handler(Looper.getMainLooper())

    fun calculateRoute(plan: RoutePlan, listener: Listener) {
        cancel()
        val points = (0 until plan.waypointCount).map { plan.getWaypoint(it).originalPosition }
        val error = when {
            points.size < 2 -> RoutingError.INVALID_PARAMETERS
            !points.first().isValid -> RoutingError.NO_START_POINT
            points.any { !it.isValid } -> RoutingError.NO_END_POINT
            points.zipWithNext().any { (a, b) -> a.distanceTo(b) > MAX_CONNECTED_METRES } -> RoutingError.GRAPH_DISCONNECTED
            else -> RoutingError.NONE
        }
        handler.post { listener.onProgress(0) }
        handler.post { listener.onProgress(50) }
        handler.post {
            listener.onProgress(100)
            val results = if (error == RoutingError.NONE) listOf(RouteResult(Route(plan))) else emptyList()
            listener.onCalculateRouteFinished(results, error)
        }
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }

    private companion object {
        const val MAX_CONNECTED_METRES = 5_000_000.0
    }
}
