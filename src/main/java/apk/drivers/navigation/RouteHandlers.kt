/*
 * RxJava pieces for route planning: a routing error type, a retry limit, and consumers that turn
 * routes, position fixes and task directions into navigation events. Every error consumer
 * dispatches ReceivedCoreRouteStateError, so the view model handles route, position and directions
 * failures as one kind of event.
 */
package apk.drivers.navigation

import apk.drivers.domain.models.task.Waypoint
import apk.drivers.domain.models.taskdirections.TaskDirections
import apk.drivers.navigation.HereNavigationViewModel.NavigationEvent
import apk.drivers.navigation.data.CoreRouteState
import com.here.android.mpa.common.GeoPosition
import com.here.android.mpa.routing.RoutingError
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/** A route calculation that ended with a HERE routing error. */
class RoutingException(val code: RoutingError) : Exception("Route calculation failed: $code")

/** Calculates a failed route again, up to [MAX_RETRIES] times, then lets the last error through. */
object RetryLimit : Function<Observable<Throwable>, ObservableSource<*>> {
    private const val MAX_RETRIES = 3

    /**
     * Shaped for retryWhen: errors are paired with attempts 1 to 4. Errors 1, 2 and 3 emit their
     * attempt number, which resubscribes. The fourth error pairs with 4, which is greater than 3,
     * so it is rethrown and ends the stream; that gives four calculations in all.
     */
    override fun apply(errors: Observable<Throwable>): ObservableSource<*> =
        errors.zipWith(Observable.range(1, MAX_RETRIES + 1), BiFunction<Throwable, Int, Int> { error, attempt ->
            if (attempt > MAX_RETRIES) throw error
            attempt
        })
}

class CoreRouteStateHandler(private val viewModel: HereNavigationViewModel) : Consumer<CoreRouteState> {
    /**
     * Progress and finished routes both go to the view model in the same event type.
     */
    override fun accept(state: CoreRouteState) = viewModel.dispatch(NavigationEvent.ReceivedCoreRouteState(state))
}

class CoreRouteStateErrorHandler(private val viewModel: HereNavigationViewModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) = viewModel.dispatch(NavigationEvent.ReceivedCoreRouteStateError(error))
}

/** The first fix: a route from there to [waypoint] is planned. */
class WaypointArrivalHandler(
    private val viewModel: HereNavigationViewModel,
    private val waypoint: Waypoint
) : Consumer<GeoPosition> {
    /**
     * The waypoint given at construction travels with each fix.
     */
    override fun accept(position: GeoPosition) = viewModel.dispatch(NavigationEvent.ReceivedGeoPosition(position, waypoint))
}

class WaypointErrorHandler(private val viewModel: HereNavigationViewModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) = viewModel.dispatch(NavigationEvent.ReceivedCoreRouteStateError(error))
}

/** Only the directions of the task being navigated. */
class DirectionsFilter(private val viewModel: HereNavigationViewModel) : Predicate<TaskDirections> {
    /**
     * With no current task, its id is null, so no directions pass.
     */
    override fun test(directions: TaskDirections) = directions.taskId == viewModel.currentTask()?.id
}

class DirectionsHandler(
    private val viewModel: HereNavigationViewModel,
    private val legId: Long
) : Consumer<TaskDirections> {
    /**
     * Passes on the leg id fixed at construction together with the matching directions.
     */
    override fun accept(directions: TaskDirections) =
        viewModel.dispatch(NavigationEvent.ReceivedTaskDirections(directions, legId))
}

class DirectionsErrorHandler(private val viewModel: HereNavigationViewModel) : Consumer<Throwable> {
    /**
     * Directions failures are reported with the same event as routing failures.
     */
    override fun accept(error: Throwable) = viewModel.dispatch(NavigationEvent.ReceivedCoreRouteStateError(error))
}
