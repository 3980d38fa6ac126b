/*
 * Turns a vehicle position and a list of shape points into a route plan, has the HERE router
 * calculate it, and forwards progress, result or failure to HereNavigationViewModel as events.
 * TakeUntilCondition accepts only positions whose fix is valid. StickToRouteMapper builds the plan
 * from a position and returns the calculator's Single. StickToRouteCalculator reads the states
 * produced by RouteCalculationEmitter and keeps only the first finished route. The three handlers
 * are the Rx callbacks for subscription, success and error, and each dispatches one navigation
 * event.
 */
package apk.drivers.navigation

import apk.drivers.navigation.HereNavigationViewModel.NavigationEvent
import apk.drivers.navigation.data.CoreRouteState
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPosition
import com.here.android.mpa.routing.RouteOptions
import com.here.android.mpa.routing.RoutePlan
import com.here.android.mpa.routing.RouteWaypoint
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/** Calculates routes that follow the dispatcher's shape of a leg. */
class StickToRouteCalculator(val navigationListeners: NavigationListenersProvider) {

    /** The calculated route of [plan]; a routing error fails it. */
    fun calculate(plan: RoutePlan): Single<CoreRouteState> =
        Observable.create(RouteCalculationEmitter(navigationListeners, plan))
            .filter { it is CoreRouteState.Route }
            .firstOrError()
}

/** A fix that a route can start from. */
object TakeUntilCondition : Predicate<GeoPosition> {
    /**
     * True only when the position carries a valid fix.
     */
    override fun test(position: GeoPosition) = position.isValid
}

/** From the vehicle's position along the shape's points, stopping only at the last. */
class StickToRouteMapper(
    private val calculator: StickToRouteCalculator,
    private val points: List<GeoCoordinate>,
    private val options: RouteOptions
) : Function<GeoPosition, SingleSource<CoreRouteState>> {
    /**
     * Each position gets a fresh plan, so the route always starts from where the vehicle is now.
     */
    override fun apply(position: GeoPosition): SingleSource<CoreRouteState> {
        val plan = RoutePlan().apply {
            routeOptions = options
            // The vehicle's position is added first, with the default waypoint type.
            addWaypoint(RouteWaypoint(position.coordinate))
            // Every shape point but the last is a via waypoint, and the last is a stop: with 3
            // points, indices 0 and 1 are via and 2 is stop. With no points, the plan holds only
            // the position.
            points.forEachIndexed { index, point ->
                val type = if (index == points.lastIndex) RouteWaypoint.Type.STOP_WAYPOINT else RouteWaypoint.Type.VIA_WAYPOINT
                addWaypoint(RouteWaypoint(point, type))
            }
        }
        // The Single succeeds with the first Route state and fails on a routing error. Calculation
        // states from the emitter never reach it.
        return calculator.calculate(plan)
    }
}

/** The calculation has started. */
class StickToRouteSubscribeHandler(private val viewModel: HereNavigationViewModel) : Consumer<Disposable> {
    /**
     * Reports 0% progress as soon as the calculation is subscribed, before the router reports
     * anything.
     */
    override fun accept(disposable: Disposable) =
        viewModel.dispatch(NavigationEvent.ReceivedCoreRouteState(CoreRouteState.Calculation(0)))
}

/**
 * Passes each route state to the view model unchanged.
 */
class StickToRouteHandler(private val viewModel: HereNavigationViewModel) : Consumer<CoreRouteState> {
    override fun accept(state: CoreRouteState) = viewModel.dispatch(NavigationEvent.ReceivedCoreRouteState(state))
}

/**
 * A failed calculation becomes an error event instead of breaking the view model's stream.
 */
class StickToRouteErrorHandler(private val viewModel: HereNavigationViewModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) = viewModel.dispatch(NavigationEvent.ReceivedCoreRouteStateError(error))
}
