/*
 * Renders each NavigationState into the navigation screen's views and the HERE map, and reacts to
 * its one-off events. Every emission reapplies visibility and texts from the whole state. The
 * route overlay is only redrawn when the view model holds a different overlay object from the one
 * last drawn, which shownOverlay remembers. Events are read through their contentIfNotHandled
 * accessors, and each snackbar, navigation or close runs only when that yields a value. Nothing
 * happens once the fragment has lost its view.
 */
package shared.drivers.navigation

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import apk.drivers.R
import apk.drivers.navigation.HereNavigationFragment
import apk.drivers.navigation.HereNavigationViewModel.NavigationState
import apk.drivers.navigation.data.Distance
import apk.drivers.navigation.data.RouteOverlay
import com.google.android.material.snackbar.Snackbar
import com.here.android.mpa.mapping.Map
import com.here.android.mpa.routing.Maneuver
import shared.drivers.data.task.format.ArrivalFormatter

/**
 * Shows the navigation state on the screen and its map: the route, the camera, the next maneuver,
 * the ETA, the arrival panel, chat news and errors; closes the screen when asked.
 */
class MapActionObserver(
    private val fragment: HereNavigationFragment,
    private val map: Map
) : Observer<NavigationState> {

    /**
     * The overlay currently on the map. It is compared by identity, so a new overlay object
     * replaces it even if it holds the same route.
     */
    private var shownOverlay: RouteOverlay? = null

    override fun onChanged(state: NavigationState) {
        val view = fragment.view ?: return
        // A null overlay in the view model leaves whatever is drawn in place.
        fragment.viewModel.currentRouteOverlay?.takeIf { it !== shownOverlay }?.let(::draw)
        state.changeNavigationMode?.getContentIfNotHandled()?.let {
            // Only a switch to active navigation with a valid position recentres, without
            // animation. Turning navigation off moves nothing.
            if (it.isActive && it.position.isValid) map.setCenter(it.position, Map.Animation.NONE)
        }
        // The recentre button shows only while navigation is not active.
        view.findViewById<View>(R.id.nav_recenter).isVisible = !state.isNavigationActive
        view.findViewById<View>(R.id.nav_route_calculation).isVisible = state.routeCalculation != null
        // A null maneuver keeps the previous instruction text. A null distance, in the next line,
        // clears its text instead.
        state.currentManeuver?.let { view.text(R.id.nav_maneuver_instruction).setText(instruction(it)) }
        view.text(R.id.nav_maneuver_distance).text = state.currentDistanceToManeuver?.let(::format)
        state.currentEta?.let { eta ->
            view.text(R.id.nav_eta_arrival).text = DateFormat.getTimeFormat(view.context).format(eta.arrivalTime)
            // ArrivalFormatter always returns a string, so only a missing distance is dropped. For
            // example, a distance of value 8 with unit km appends "· 8 km" after the time.
            view.text(R.id.nav_eta_remaining).text =
                listOfNotNull(ArrivalFormatter.format(eta.journeyTimeSeconds), eta.distance?.let(::format)).joinToString(" · ")
        }
        // The info panel and the arrival panel are exclusive: exactly one of them shows.
        view.findViewById<View>(R.id.nav_info).isVisible = !state.isRouteFinished
        view.findViewById<View>(R.id.nav_arrived).isVisible = state.isRouteFinished
        // The flag is nullable, and null hides the deviation message just as false does.
        view.findViewById<View>(R.id.nav_maneuver_deviation).isVisible = state.showRouteDeviationMessage == true
        view.findViewById<View>(R.id.nav_chat_info).isVisible = state.receivedChatMessage != null
        state.receivedChatMessage?.let { view.text(R.id.nav_chat_message).text = "${it.name}: ${it.body.orEmpty()}" }
        view.findViewById<View>(R.id.nav_chat_badge).isVisible = state.isChatBadgeVisible
        state.showUnexpectedError?.contentIfNotHandled()?.let {
            Snackbar.make(view, R.string.unexpected_server_error, Snackbar.LENGTH_LONG).show()
        }
        state.showOfflineNetworkRequestError?.contentIfNotHandled()?.let {
            Snackbar.make(view, R.string.check_connection, Snackbar.LENGTH_LONG).show()
        }
        val navController = fragment.findNavController()
        state.routeCalculationError?.contentIfNotHandled()?.let {
            // Navigates only while this fragment is the current destination. An action missing
            // from another destination would make navigate throw.
            if (navController.currentDestination?.id == R.id.hereNavigationFragment) {
                navController.navigate(R.id.action_show_route_error)
            }
        }
        state.closeNavigation?.contentIfNotHandled()?.let { navController.popBackStack() }
    }

    private fun draw(overlay: RouteOverlay) {
        // The route is already on the map, so it is only adopted; adding it again would put a
        // second copy on the map.
        if (overlay.mapRoute in map.mapObjects) return run { shownOverlay = overlay }
        // The previous route and its marker are removed first, so the map shows a single route.
        shownOverlay?.let {
            map.removeMapObject(it.mapRoute)
            map.removeMapObject(it.destinationMarker)
        }
        map.addMapObject(overlay.mapRoute)
        map.addMapObject(overlay.destinationMarker)
        shownOverlay = overlay
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)

    /**
     * Joins value and unit with a space; for example, value 5 with unit km gives "5 km".
     */
    private fun format(distance: Distance) = "${distance.value} ${distance.unit}"

    /**
     * END and STOPOVER each have a fixed string. A JUNCTION takes its string from the turn, where
     * the QUITE_ turns map to the plain left and right strings.
     */
    private fun instruction(maneuver: Maneuver) = when (maneuver.action) {
        Maneuver.Action.END -> R.string.maneuver_end
        Maneuver.Action.STOPOVER -> R.string.maneuver_stopover
        Maneuver.Action.JUNCTION -> when (maneuver.turn) {
            Maneuver.Turn.NO_TURN -> R.string.maneuver_straight
            Maneuver.Turn.LIGHT_RIGHT -> R.string.maneuver_light_right
            Maneuver.Turn.QUITE_RIGHT -> R.string.maneuver_right
            Maneuver.Turn.HEAVY_RIGHT -> R.string.maneuver_heavy_right
            Maneuver.Turn.LIGHT_LEFT -> R.string.maneuver_light_left
            Maneuver.Turn.QUITE_LEFT -> R.string.maneuver_left
            Maneuver.Turn.HEAVY_LEFT -> R.string.maneuver_heavy_left
        }
    }
}
