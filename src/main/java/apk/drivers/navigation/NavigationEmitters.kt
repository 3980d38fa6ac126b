/*
 * Wraps HERE guidance, positioning and routing callbacks as RxJava sources. On each subscribe, a
 * source attaches its own listener and forwards callbacks to the emitter. setCancellable removes
 * that listener when the subscription is disposed. Only the route calculation completes or errors;
 * the other sources emit until they are disposed.
 */
package apk.drivers.navigation

import apk.drivers.navigation.data.CoreRouteState
import apk.drivers.navigation.data.TrafficRerouteResult
import com.here.android.mpa.common.GeoPosition
import com.here.android.mpa.common.PositioningManager
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.guidance.TrafficNotification
import com.here.android.mpa.routing.CoreRouter
import com.here.android.mpa.routing.Maneuver
import com.here.android.mpa.routing.Route
import com.here.android.mpa.routing.RoutePlan
import com.here.android.mpa.routing.RouteResult
import com.here.android.mpa.routing.RoutingError
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/** Routes the guidance switched to after leaving the route. */
class NavigationRouteEmitter(private val listeners: NavigationListenersProvider) : ObservableOnSubscribe<Route> {
    override fun subscribe(emitter: ObservableEmitter<Route>) {
        // A reroute with no result or no route emits nothing.
        val listener = NavigationManager.RerouteListener { result, _ -> result?.route?.let(emitter::onNext) }
        listeners.navigationManager.addRerouteListener(listener)
        emitter.setCancellable { listeners.navigationManager.removeRerouteListener(listener) }
    }
}

/** Each next maneuver the guidance announces. */
class NavigationManeuverEmitter(private val listeners: NavigationListenersProvider) : ObservableOnSubscribe<Maneuver> {
    override fun subscribe(emitter: ObservableEmitter<Maneuver>) {
        val manager = listeners.navigationManager
        // The maneuver is read from the manager when the event fires; a null next maneuver is
        // skipped.
        val listener = NavigationManager.NewInstructionEventListener { manager.nextManeuver?.let(emitter::onNext) }
        manager.addNewInstructionEventListener(listener)
        emitter.setCancellable { manager.removeNewInstructionEventListener(listener) }
    }
}

/** Traffic met on the route and the routes around it. */
class NavigationTrafficEmitter(private val listeners: NavigationListenersProvider) : ObservableOnSubscribe<TrafficRerouteResult> {
    override fun subscribe(emitter: ObservableEmitter<TrafficRerouteResult>) {
        val listener = object : NavigationManager.TrafficRerouteListener {
            // A reroute start carries only the notification, and a finished reroute carries only
            // the result, so a consumer can tell them apart by which field is non-null.
            override fun onTrafficRerouteBegin(notification: TrafficNotification) =
                emitter.onNext(TrafficRerouteResult(notification, null))

            override fun onTrafficRerouted(result: RouteResult) = emitter.onNext(TrafficRerouteResult(null, result))
        }
        listeners.navigationManager.addTrafficRerouteListener(listener)
        emitter.setCancellable { listeners.navigationManager.removeTrafficRerouteListener(listener) }
    }
}

/** Valid position fixes, the last known one first. */
class WaypointArrivalEmitter(private val listeners: NavigationListenersProvider) : ObservableOnSubscribe<GeoPosition> {
    override fun subscribe(emitter: ObservableEmitter<GeoPosition>) {
        val positioning = listeners.positioningManager
        // Fixes that are not valid are dropped.
        val listener = PositioningManager.OnPositionChangedListener { _, position, _ ->
            if (position.isValid) emitter.onNext(position)
        }
        positioning.addListener(listener)
        emitter.setCancellable { positioning.removeListener(listener) }
        // The last known position, if valid, is sent right away so the subscriber does not wait
        // for the next change.
        positioning.lastKnownPosition.takeIf { it.isValid }?.let(emitter::onNext)
    }
}

/** The progress of a route calculation, then its route; a routing error ends it with [RoutingException]. */
class RouteCalculationEmitter(
    private val listeners: NavigationListenersProvider,
    private val plan: RoutePlan
) : ObservableOnSubscribe<CoreRouteState> {
    override fun subscribe(emitter: ObservableEmitter<CoreRouteState>) {
        // Each subscription gets its own router, so a retry starts a separate calculation.
        val router = listeners.router()
        router.calculateRoute(plan, object : CoreRouter.Listener {
            // Progress updates arrive as Calculation states before the route does.
            override fun onProgress(percentage: Int) = emitter.onNext(CoreRouteState.Calculation(percentage))

            override fun onCalculateRouteFinished(results: List<RouteResult>, error: RoutingError) {
                // Only the first result's route is used; an empty result list counts as a failure.
                val route = results.firstOrNull()?.route
                if (error == RoutingError.NONE && route != null) {
                    emitter.onNext(CoreRouteState.Route(route))
                    emitter.onComplete()
                } else {
                    // tryOnError does not pass the error to RxJava's global handler when the
                    // stream is already disposed or ended.
                    emitter.tryOnError(RoutingException(error))
                }
            }
        })
        // Disposing the subscription cancels the calculation that is still running.
        emitter.setCancellable(router::cancel)
    }
}
