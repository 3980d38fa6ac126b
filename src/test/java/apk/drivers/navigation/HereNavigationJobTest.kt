/*
 * Robolectric UI tests that run MainActivity from the task list into in-app HERE truck navigation
 * and follow the drive to its end. Each test places a simulated GPS fix with locate, opens a task
 * and taps a waypoint's navigate button through navigate, then moves the simulated drive forward
 * with drive. They check the guidance panel, the map and the server state kept by the rule's stub.
 * The @Before method resets navigation preferences and builds a fresh activity into main. The
 * @After method stops the shared NavigationManager so one test's guidance session does not reach
 * the next.
 */
package apk.drivers.navigation

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import apk.drivers.Drive
import apk.drivers.MainActivity
import apk.drivers.R
import apk.drivers.domain.models.waypointcomplete.WaypointCompleteRequest
import apk.drivers.navigation.model.NightMode
import apk.drivers.navigation.preference.NavigationPrefs
import apk.drivers.repository.data.communication.Message
import apk.drivers.repository.data.communication.MessageStatus
import apk.drivers.repository.data.communication.SenderType
import apk.drivers.utils.view.NavigationSettingItem
import app.core.bus.RxBus
import app.core.task.usecase.CompleteWaypointUseCase
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.mapping.AndroidXMapFragment
import com.here.android.mpa.mapping.MapRoute
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** In-app truck navigation to a HERE task's waypoint, on the simulated drive. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
class HereNavigationJobTest {

    /**
     * JUnit rule for a signed-in session. Tests read stub.state() to see what the app sent to the
     * server, such as visited waypoints.
     */
    @get:Rule
    val stub = Drive.ApiStandIn(signedIn = true)
    private lateinit var main: MainActivity
    private val nav: NavController get() = main.getNavigationHost().navController

    @Before
    fun openMainScreen() {
        // Cleared before the activity is built, so night mode and switch states stored by an
        // earlier test do not carry over.
        Drive.app.graph.get<NavigationPrefs>().clear()
        // Location permissions are granted before setup, so access is already allowed when the
        // activity starts.
        shadowOf(Drive.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // setup() takes the activity through create, start and resume, so its views and navigation
        // host exist when the tests run.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        // getInstance() returns a single shared manager, so guidance left running here would still
        // be active in the next test.
        NavigationManager.getInstance().stop()
    }

    private fun locate(latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            // The fix is stamped with the current time so it counts as a fresh reading rather than
            // an old one.
            time = System.currentTimeMillis()
        }
        // Robolectric's shadow LocationManager hands this fix to the app's location listeners as
        // if the GPS had reported it.
        shadowOf(Drive.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * Returns false when the view is missing. isShown is true only if the view and all its
     * ancestors are visible.
     */
    private fun shown(id: Int) = main.findViewById<View>(id)?.isShown == true

    private fun setting(id: Int) = main.findViewById<NavigationSettingItem>(id)

    /** Opens the task and starts navigating to the waypoint at [address]. */
    private fun navigate(title: String, address: String) {
        // Both checks are needed: the destination can be the task list before the task titles have
        // loaded.
        Drive.waitFor { nav.currentDestination?.id == R.id.taskListFragment && Drive.text(main, title) != null }
        (Drive.text(main, title)!!.parent as View).performClick()
        Drive.waitFor { (main.findViewById<ListView>(R.id.lv_waypoints)?.childCount ?: 0) > 0 }
        val list = main.findViewById<ListView>(R.id.lv_waypoints)
        // Picks the first visible row in which any TextView starts with the address. first throws
        // NoSuchElementException if no row matches.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { Drive.views(it).any { v -> (v as? TextView)?.text?.startsWith(address) == true } }
        row.findViewById<View>(R.id.waypoint_navigate).performClick()
        // Waits only until the details screen is left, not for a particular destination, because
        // the routing error test lands on an error dialog instead.
        Drive.waitFor { nav.currentDestination?.id != R.id.taskDetailsFragment }
    }

    /** Lets the simulated drive go on for [seconds], then waits for the next guidance reading. */
    private fun drive(seconds: Long, done: () -> Boolean) {
        // Each round moves the main looper forward by the given number of simulated seconds. It
        // then sleeps 200 ms so background work can post its results, and then tests done. Rounds
        // repeat for up to 30 seconds of real time, so drive(2) keeps advancing two seconds at a
        // time until the check passes.
        Drive.waitFor(30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
            Thread.sleep(200)
            done()
        }
    }

    /**
     * Assumes the latest dialog is an AlertDialog. Any other dialog type throws
     * ClassCastException.
     */
    private fun confirmDialog() =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun guidesToTheWaypointAndRecordsTheArrival() {
        locate(50.04, 14.50)
        navigate("Prague depot → Vienna (Simmering)", "Kutnohorská")
        // Waits for both the final maneuver text and a non-empty ETA, so the guidance panel has
        // had its first full update.
        Drive.waitFor { text(R.id.nav_maneuver_instruction) == "Arrive at the destination" && text(R.id.nav_eta_remaining).isNotEmpty() }
        val distance = text(R.id.nav_maneuver_distance)
        // The distance text is used as the failure message, so a wrong unit shows the actual
        // value.
        assertTrue(distance, distance.endsWith(" km"))
        Drive.render(main, File("target/navigation/guidance.png"))

        // Advances two seconds per round until the distance changes, which shows the simulated
        // drive has moved along the route.
        drive(2) { text(R.id.nav_maneuver_distance) != distance }
        // Then one second per round until the arrival panel appears.
        drive(1) { shown(R.id.nav_arrived) }
        assertEquals("Kutnohorská, 313, Praha, Praha, Hostivař, 10900, Czech Republic", text(R.id.nav_arrived_address))
        Drive.render(main, File("target/navigation/arrived.png"))

        // Finishing leads through the waypoint's notes. OK there returns to navigation with a
        // confirmation dialog, and confirming marks waypoint 0 of task 5001 visited on the server
        // before the app goes back to task details.
        main.findViewById<View>(R.id.nav_arrived_btn_finished).performClick()
        Drive.waitFor { nav.currentDestination?.id == R.id.taskNotesFragment && Drive.text(main, "Load at gate 4") != null }
        main.findViewById<View>(R.id.layout_button_ok).performClick()
        Drive.waitFor { nav.currentDestination?.id == R.id.hereNavigationFragment && ShadowDialog.getLatestDialog()?.isShowing == true }
        confirmDialog()
        Drive.waitFor { stub.state().tasks()[5001]!!.waypoints[0].visitedAt != null }
        Drive.waitFor { nav.currentDestination?.id == R.id.taskDetailsFragment }
    }

    /**
     * Reaches the map through the host's primary fragment and its child fragment manager. Both
     * `!!` throw if that fragment or its map is not ready yet.
     */
    private fun map() = (main.getNavigationHost().childFragmentManager.primaryNavigationFragment!!.childFragmentManager
        .findFragmentById(R.id.navigation_map) as AndroidXMapFragment).map!!

    @Test
    fun settingsAreKeptAndChatMessagesShowTheBadge() {
        // Night mode is stored before navigation opens, so the map scheme checked below comes from
        // the preference.
        Drive.app.graph.get<NavigationPrefs>().nightMode = NightMode.On
        locate(50.04, 14.50)
        navigate("Prague depot → Vienna (Simmering)", "Kutnohorská")
        Drive.waitFor { map().mapScheme == "trucknav.night" }
        val switches = listOf(R.id.navigation_setting_traffic, R.id.navigation_setting_restrictions, R.id.navigation_setting_voice_guidance)
        Drive.waitFor { shown(R.id.navigation_setting_traffic) }
        // Each switch is flipped by clicking its row layout. The loop waits for the checked state
        // to change before moving on.
        switches.forEach { id ->
            val before = setting(id).isSwitchChecked
            setting(id).findViewById<View>(R.id.navigation_setting_layout).performClick()
            Drive.waitFor { setting(id).isSwitchChecked != before }
        }
        // Publishes a dispatcher message on the app's bus, the same way a websocket message event
        // would arrive.
        Drive.app.graph.get<RxBus>().wsMessageEvent(Message(7L, 9001L, "Dispatch", "Gate 4 is closed, use gate 5",
            DateTime.now(), MessageStatus.NEW, emptyList(), SenderType.DISPATCHER))
        // The banner joins the sender and the text as "sender: text".
        Drive.waitFor { shown(R.id.nav_chat_badge) && text(R.id.nav_chat_message) == "Dispatch: Gate 4 is closed, use gate 5" }

        main.findViewById<View>(R.id.nav_close).performClick()
        Drive.waitFor { nav.currentDestination?.id == R.id.taskDetailsFragment }
        // Back from task details to the task list, which navigate waits for before opening the
        // task again.
        main.onBackPressed()
        navigate("Prague depot → Vienna (Simmering)", "Kutnohorská")
        // After the screen is left and opened again, every toggled switch is still checked, so the
        // settings were stored.
        Drive.waitFor { switches.all { setting(it).isSwitchChecked } }
    }

    @Test
    fun aStickToRouteTaskFollowsTheLegsShape() {
        // Marks waypoint 50011 of task 5001 completed before navigation opens. The view model
        // treats a task as stick-to-route once its first waypoint is visited.
        Drive.app.graph.get<CompleteWaypointUseCase>()(5001, 50011, WaypointCompleteRequest(DateTime())).blockingAwait()
        locate(50.053, 14.529)
        navigate("Prague depot → Vienna (Simmering)", "Havlíčkova")
        Drive.waitFor { map().mapObjects.any { it is MapRoute } }
        // single() fails unless exactly one route is drawn on the map.
        val shape = map().mapObjects.filterIsInstance<MapRoute>().single().route.routeGeometry
            .map { "%.4f,%.4f".format(it.latitude, it.longitude) }
        // The geometry starts at the located position, which appears twice, and then follows the
        // stored leg shape points rounded to four decimals.
        assertEquals(listOf("50.0530,14.5290", "50.0530,14.5290", "49.9500,14.8000", "49.7000,15.2000", "49.5415,15.3593", "49.3961,15.5912"), shape)
    }

    @Test
    fun aRouteThatCannotBeCalculatedShowsTheRoutingError() {
        // A position from which no route to the Prague waypoint can be found, so route calculation
        // fails.
        locate(40.71, -74.0)
        navigate("Prague depot → Vienna (Simmering)", "Kutnohorská")
        Drive.waitFor { nav.currentDestination?.id == R.id.routeCalculationErrorDialog }
        assertEquals("The route could not be calculated",
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the error dialog returns to task details.
        confirmDialog()
        Drive.waitFor { nav.currentDestination?.id == R.id.taskDetailsFragment }
    }
}
