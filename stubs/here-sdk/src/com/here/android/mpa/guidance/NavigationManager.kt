// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.guidance

import android.os.Handler
import android.os.Looper
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPosition
import com.here.android.mpa.common.PositioningManager
import com.here.android.mpa.mapping.Map
import com.here.android.mpa.routing.CoreRouter
import com.here.android.mpa.routing.Maneuver
import com.here.android.mpa.routing.Route
import com.here.android.mpa.routing.RouteResult
import com.here.android.mpa.routing.RoutingError
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Guidance along a route. Progress comes from the positioning manager's fixes, or, when simulated,
 * from a drive along the route at a fixed speed, one step a second. A fix farther than
 * [OFF_ROUTE_METRES] from the route starts a reroute from there. The map, when set, follows the
 * position in ROADVIEW mode.
 */
class NavigationManager private constructor() {

    enum class MapUpdateMode { NONE, ROADVIEW }
    enum class TrafficAvoidanceMode { DISABLE, DYNAMIC, MANUAL }
    enum class NavigationState { IDLE, RUNNING }
    enum class Error { NONE, INVALID_PARAMETERS }

    fun interface NewInstructionEventListener {
        fun onNewInstructionEvent()
    }

    fun interface RerouteListener {
        fun onRerouteEnd(result: RouteResult?, error: RoutingError)
    }

    interface TrafficRerouteListener {
        fun onTrafficRerouteBegin(notification: TrafficNotification)
        fun onTrafficRerouted(result: RouteResult)
    }

    var mapUpdateMode = MapUpdateMode.NONE
    /**
     * Only stored in this stub: no traffic reroute is ever started and the traffic reroute
     * listeners are never called, whereas the HERE SDK can reroute around traffic in DYNAMIC mode.
     */
    var trafficAvoidanceMode = TrafficAvoidanceMode.DISABLE

    @Volatile
    var runningState = NavigationState.IDLE
        private set

    @Volatile
    private var route: Route? = null
    @Volatile
    private var traveled = 0.0
    private var speed = 0L
    private var map: Map? = null
    private var maneuver: Maneuver? = null
    private val positioning = PositioningManager.getInstance()
    private val router = CoreRouter()
    private val handler = Handler(Looper.getMainLooper())
    private val instructionListeners = CopyOnWriteArrayList<NewInstructionEventListener>()
    private val rerouteListeners = CopyOnWriteArrayList<RerouteListener>()
    private val trafficListeners = CopyOnWriteArrayList<TrafficRerouteListener>()
    private val positionListener = PositioningManager.OnPositionChangedListener { _, position, _ ->
        if (speed == 0L) follow(position)
    }
    private val step = object : Runnable {
        override fun run() {
            val route = route ?: return
            traveled = (traveled + speed).coerceAtMost(route.length.toDouble())
            moved(GeoPosition(route.positionAt(traveled)))
            positioning.simulate(GeoPosition(route.positionAt(traveled)))
            if (traveled < route.length) handler.postDelayed(this, STEP_MS)
        }
    }

    /** Metres left to the destination; 0 when idle. */
    val destinationDistance: Long
        get() = route?.let { (it.length - traveled).toLong().coerceAtLeast(0) } ?: 0

    /** The next maneuver ahead, null when idle. */
    val nextManeuver: Maneuver?
        get() = route?.let { route -> route.maneuvers.firstOrNull { it.distanceFromStart > traveled } ?: route.maneuvers.lastOrNull() }

    /** Metres to the next maneuver; 0 when idle. */
    val nextManeuverDistance: Long
        get() = nextManeuver?.let { (it.distanceFromStart - traveled).toLong().coerceAtLeast(0) } ?: 0

    /** Arrival time at the destination at the route's driving speed, null when idle. */
    fun getEta(wholeRoute: Boolean, mode: Route.TrafficPenaltyMode): Date? = route?.let {
        // wholeRoute and mode are ignored in this stub, unlike the HERE SDK, where they choose
        // between the destination and the next stop and set the traffic penalty. Here the time
        // left is the duration scaled by the share of length not yet travelled: 600 s over 3 000 m
        // with 1 000 m done gives 400 s.
        val left = if (it.length == 0) 0.0 else it.duration * (it.length - traveled) / it.length
        Date(System.currentTimeMillis() + (left * 1000).toLong())
    }

    fun setMap(map: Map?) {
        this.map = map
    }

    fun startNavigation(route: Route): Error = start(route, 0)

    fun simulate(route: Route, speed: Long): Error = if (speed <= 0) Error.INVALID_PARAMETERS else start(route, speed)

    /** Replaces the route being followed, keeping the mode. */
    fun setRoute(route: Route): Error {
        if (runningState == NavigationState.IDLE) return Error.INVALID_PARAMETERS
        this.route = route
        traveled = route.project(positioning.lastKnownPosition.coordinate).first
        moved(positioning.lastKnownPosition)
        return Error.NONE
    }

    fun stop() {
        handler.removeCallbacks(step)
        router.cancel()
        positioning.removeListener(positionListener)
        positioning.simulate(null)
        route = null
        maneuver = null
        speed = 0
        runningState = NavigationState.IDLE
    }

    fun addNewInstructionEventListener(listener: NewInstructionEventListener) {
        instructionListeners.add(listener)
    }

    fun removeNewInstructionEventListener(listener: NewInstructionEventListener) {
        instructionListeners.remove(listener)
    }

    fun addRerouteListener(listener: RerouteListener) {
        rerouteListeners.add(listener)
    }

    fun removeRerouteListener(listener: RerouteListener) {
        rerouteListeners.remove(listener)
    }

    fun addTrafficRerouteListener(listener: TrafficRerouteListener) {
        trafficListeners.add(listener)
    }

    fun removeTrafficRerouteListener(listener: TrafficRerouteListener) {
        trafficListeners.remove(listener)
    }

    private fun start(route: Route, speed: Long): Error {
        stop()
        this.route = route
        this.speed = speed
        runningState = NavigationState.RUNNING
        if (speed > 0) {
            positioning.simulate(GeoPosition(route.positionAt(0.0)))
            moved(GeoPosition(route.positionAt(0.0)))
            handler.postDelayed(step, STEP_MS)
        } else {
            positioning.addListener(positionListener)
            follow(positioning.lastKnownPosition)
        }
        return Error.NONE
    }

    /** A real fix: progress to where it lies along the route, or a reroute when it is off it. */
    private fun follow(position: GeoPosition) {
        val route = route ?: return
        if (!position.isValid) return
        val (along, off) = route.project(position.coordinate)
        if (off > OFF_ROUTE_METRES) {
            reroute(route, position.coordinate)
        } else {
            traveled = maxOf(traveled, along)
            moved(position)
        }
    }

    private fun reroute(route: Route, from: GeoCoordinate) {
        router.calculateRoute(route.remainingPlan(from, traveled), object : CoreRouter.Listener {
            override fun onProgress(percentage: Int) = Unit

            override fun onCalculateRouteFinished(results: List<RouteResult>, error: RoutingError) {
                results.firstOrNull()?.let {
                    this@NavigationManager.route = it.route
                    traveled = 0.0
                    moved(GeoPosition(from))
                }
                rerouteListeners.forEach { it.onRerouteEnd(results.firstOrNull(), error) }
            }
        })
    }

    private fun moved(position: GeoPosition) {
        if (mapUpdateMode == MapUpdateMode.ROADVIEW) map?.setCenter(position.coordinate, Map.Animation.NONE)
        val next = nextManeuver
        if (next !== maneuver) {
            maneuver = next
            instructionListeners.forEach { it.onNewInstructionEvent() }
        }
    }

    companion object {
        private const val STEP_MS = 1000L
        private const val OFF_ROUTE_METRES = 50.0
        private val instance = NavigationManager()

        @JvmStatic
        fun getInstance(): NavigationManager = instance
    }
}
