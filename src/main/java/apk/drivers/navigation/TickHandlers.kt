/*
 * Polls guidance on each tick and forwards the readings to HereNavigationViewModel. DistanceTicker
 * turns a tick into a NavigationData read from the NavigationManager singleton. TickHandler
 * dispatches that data as an event. TickErrorHandler only logs. NotesSeenHandler publishes a
 * pending event once the notes have been read.
 */
package apk.drivers.navigation

import android.util.Log
import apk.drivers.navigation.HereNavigationViewModel.NavigationEvent
import apk.drivers.navigation.data.NavigationData
import app.core.util.SimpleEvent
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.routing.Route
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.Date

/** Reads the guidance on each tick: distance to the next maneuver and arrival time. */
class DistanceTicker(viewModel: HereNavigationViewModel) : Function<Long, NavigationData> {
    /**
     * The tick value is ignored; it only decides when a reading is taken.
     */
    override fun apply(tick: Long): NavigationData {
        val guidance = NavigationManager.getInstance()
        // When getEta returns null, the arrival becomes Date(-1), which is NavigationData's marker
        // for an unknown time.
        return NavigationData(
            guidance.nextManeuverDistance,
            guidance.getEta(true, Route.TrafficPenaltyMode.OPTIMAL) ?: Date(UNKNOWN_ARRIVAL),
            System.currentTimeMillis()
        )
    }

    private companion object {
        const val UNKNOWN_ARRIVAL = -1L
    }
}

class TickHandler(private val viewModel: HereNavigationViewModel) : Consumer<NavigationData> {
    override fun accept(data: NavigationData) = viewModel.dispatch(NavigationEvent.ReceivedNavigationData(data))
}

class TickErrorHandler(viewModel: HereNavigationViewModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // Nothing is dispatched on failure, so the view model keeps its last reading.
        Log.e("HereNavigationViewModel", "Guidance readings stopped", error)
    }
}

/** The notes of the reached waypoint were read: its arrival can be confirmed now. */
class NotesSeenHandler(private val viewModel: HereNavigationViewModel) : Consumer<Boolean> {
    override fun accept(seen: Boolean) {
        // A false value is ignored. Each true value sets a new SimpleEvent, even when one is
        // already pending.
        if (seen) viewModel.pendingEvents.value = SimpleEvent()
    }
}
