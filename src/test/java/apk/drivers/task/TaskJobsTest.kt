/*
 * Robolectric UI tests for the task list, a task's details screen, its notes, signing and
 * completion, with MainActivity running against a signed-in API stub. The helpers wait on screen
 * text and navigation destinations, fire a swipe refresh, and find a waypoint row by its address.
 * Each test changes the stub's server state directly and checks that the screens and the server
 * agree after a refresh or an action. Helpers that wait, such as openTask and arriveAt, must
 * finish before the next step reads views from the new screen.
 */
package apk.drivers.task

import android.app.Dialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apk.drivers.Drive
import apk.drivers.MainActivity
import apk.drivers.R
import app.core.presentation.view.tasks.adapter.holders.HereMapHolder
import com.github.gcacace.signaturepad.views.SignaturePad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/** The task list, a task's details, its notes, signing and completing it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
class TaskJobsTest {

    @get:Rule
    val stub = Drive.ApiStandIn(signedIn = true)
    private lateinit var main: MainActivity
    private val nav: NavController get() = main.getNavigationHost().navController

    @Before
    fun openMainScreen() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun view(id: Int): View = main.findViewById(id)

    /**
     * Waits until some view in the activity shows exactly this text.
     */
    private fun shown(text: String) = Drive.waitFor { Drive.text(main, text) != null }

    private fun arriveAt(destination: Int) = Drive.waitFor { nav.currentDestination?.id == destination }

    private fun taskList(): RecyclerView = view(R.id.task_list) as RecyclerView

    /**
     * Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
     * starting the screen's own refresh as a swipe would, without a touch gesture.
     */
    private fun pullToRefresh(id: Int) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(view(id)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    private fun confirmDialog() {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun openTask(title: String) {
        // The click goes to the title's parent view, and the method returns only after the details
        // screen shows the title and at least one waypoint row.
        Drive.waitFor { Drive.text(main, title) != null }
        (Drive.text(main, title)!!.parent as View).performClick()
        arriveAt(R.id.taskDetailsFragment)
        shown(title)
        Drive.waitFor { (view(R.id.lv_waypoints) as android.widget.ListView).childCount > 0 }
    }

    /**
     * Only direct children of the waypoint list count as rows. The first row with a TextView
     * starting with the address wins, and first throws if there is none.
     */
    private fun waypointRow(address: String): View =
        Drive.views(view(R.id.lv_waypoints)).first { (it.parent as? View)?.id == R.id.lv_waypoints &&
            Drive.views(it).any { v -> (v as? android.widget.TextView)?.text?.startsWith(address) == true } }

    @Test
    fun theListShowsTheOpenTasksRefreshesAndOpensATask() {
        // The seed data gives this driver three open tasks. The first holder is the map item,
        // because the list shows its first task on a map.
        Drive.waitFor { taskList().adapter?.itemCount == 3 }
        Drive.waitFor { taskList().findViewHolderForAdapterPosition(0) != null }
        assertTrue(taskList().findViewHolderForAdapterPosition(0) is HereMapHolder)
        listOf("Brno → Bratislava", "Prague depot → Vienna (Simmering)", "Ostrava → Katowice").forEach { shown(it) }
        Drive.render(main, File("target/tasks/task_list.png"))

        // Assigns task 6001 to driver 101 on the server, so the next refresh brings a fourth task.
        stub.state().tasks()[6001]!!.driverId = 101
        pullToRefresh(R.id.task_list_content)
        Drive.waitFor { taskList().adapter?.itemCount == 4 }
        shown("Hamburg → Bremen")

        openTask("Ostrava → Katowice")
        // The opened details screen receives the task's id as its taskId argument.
        assertEquals(5004L, nav.currentBackStackEntry!!.arguments!!.getLong("taskId"))
    }

    @Test
    fun anEmptyListGivesWayToTasksOnRefresh() {
        Drive.waitFor { taskList().adapter?.itemCount == 3 }
        // Unassigns every task of driver 101 on the server. The refresh then leaves nothing, and
        // the empty view replaces the list.
        val mine = stub.state().tasks().values.filter { it.driverId == 101L }
        mine.forEach { it.driverId = 0 }
        pullToRefresh(R.id.task_list_content)
        Drive.waitFor { view(R.id.task_list_no_items).isShown && !taskList().isShown }
        mine.forEach { it.driverId = 101 }
        pullToRefresh(R.id.task_list_content)
        // All three conditions are checked together, so the list has to be filled and visible, and
        // the empty view hidden, at the same time.
        Drive.waitFor { taskList().adapter?.itemCount == 3 && taskList().isShown && !view(R.id.task_list_no_items).isShown }
    }

    @Test
    fun detailsShowTheTaskConfirmItAndCompleteAWaypoint() {
        openTask("Prague depot → Vienna (Simmering)")
        shown("Pallets for two stops; call the Brno ramp 30 min ahead.")
        shown("Kutnohorská, 313, Praha, Praha, Hostivař, 10900, Czech Republic")
        assertEquals(View.VISIBLE, view(R.id.tv_distance).visibility)
        Drive.render(main, File("target/tasks/task_details.png"))

        // Confirming moves the task to IN_PROGRESS on the server and then hides the confirm
        // button.
        view(R.id.btn_confirm_task).performClick()
        Drive.waitFor { stub.state().tasks()[5001]!!.state == "IN_PROGRESS" }
        Drive.waitFor { view(R.id.btn_confirm_task).visibility == View.GONE }

        waypointRow("Havlíčkova").findViewById<View>(R.id.waypoint_complete).performClick()
        // Tapping complete does not record the visit by itself. Only confirming the dialog on the
        // next line does.
        assertNull(stub.state().tasks()[5001]!!.waypoints[1].visitedAt)
        confirmDialog()
        Drive.waitFor { stub.state().tasks()[5001]!!.waypoints[1].visitedAt != null }
        // The visit time comes from the server and is shown in the "MMM dd, HH:mm" format after
        // the word "Visited".
        shown("Visited " + android.text.format.DateFormat.format("MMM dd, HH:mm",
            java.util.Date.from(stub.state().tasks()[5001]!!.waypoints[1].visitedAt)))

        // Notes changed on the server appear on the details screen after a pull to refresh.
        stub.state().tasks()[5001]!!.notes = "Gate 7 today"
        pullToRefresh(R.id.task_details_sr_layout)
        shown("Gate 7 today")
    }

    @Test
    fun aGoogleTaskIsNavigatedInTheMapsApp() {
        openTask("Ostrava → Katowice")
        waypointRow("Nádražní").findViewById<View>(R.id.waypoint_navigate).performClick()
        // Starting navigation on a Google task reports a navigation start to the server and opens
        // an intent for the Google Maps package.
        Drive.waitFor { stub.state().navigationStarts().isNotEmpty() }
        assertEquals("com.google.android.apps.maps", shadowOf(main).nextStartedActivity.`package`)
        // With activity checking on, Robolectric throws ActivityNotFoundException for intents that
        // no installed activity handles. The second tap therefore shows the no-maps message.
        shadowOf(Drive.app).checkActivities(true)
        waypointRow("Nádražní").findViewById<View>(R.id.waypoint_navigate).performClick()
        shown("No maps app is installed")

        // a changed route is redrawn on refresh
        val maps = (main.getNavigationHost().childFragmentManager.primaryNavigationFragment as TaskDetailsFragment).mapsView
        Drive.waitFor { maps.googleMap?.polylines?.isNotEmpty() == true }
        val prague = stub.state().tasks()[5001]!!
        // Copies task 5001's first leg shape into task 5004 on the server, so the redrawn polyline
        // must start at the Prague first waypoint.
        stub.state().tasks()[5004]!!.legs[0].shape = prague.legs[0].shape
        pullToRefresh(R.id.task_details_sr_layout)
        // A single polyline whose first point is within 1e-4 degrees of that waypoint's latitude
        // shows the old route was replaced, not added to.
        Drive.waitFor { maps.googleMap!!.polylines.single().points.first().latitude.let { Math.abs(it - prague.waypoints[0].coordinate.latitude) < 1e-4 } }
    }

    @Test
    fun notesArePeekedAndConfirmedInEachMode() {
        openTask("Prague depot → Vienna (Simmering)")
        // The notes button only shows the notes, and OK goes straight back to the details screen.
        waypointRow("Kutnohorská").findViewById<View>(R.id.waypoint_notes).performClick()
        arriveAt(R.id.taskNotesFragment)
        shown("Load at gate 4")
        view(R.id.layout_button_ok).performClick()
        arriveAt(R.id.taskDetailsFragment)

        // a waypoint with notes is completed through its notes: confirm, then sign
        waypointRow("Kotlářská").findViewById<View>(R.id.waypoint_complete).performClick()
        arriveAt(R.id.taskNotesFragment)
        shown("Ramp 2, ask for Mr. Dvořák")
        view(R.id.layout_button_ok).performClick()
        // From this notes screen, OK asks for confirmation before the signature screen opens,
        // carrying the waypoint's id 50013 as locationId.
        confirmDialog()
        arriveAt(R.id.taskSignatureFragment)
        assertEquals(50013L, nav.currentBackStackEntry!!.arguments!!.getLong("locationId"))
        assertTrue((view(R.id.tv_distance) as android.widget.TextView).text.endsWith("km"))
    }

    @Test
    fun theNotesOkButtonFollowsTheMode() {
        openTask("Prague depot → Vienna (Simmering)")
        val task = (main.getNavigationHost().childFragmentManager.primaryNavigationFragment as TaskDetailsFragment)
            .viewModel.state.value!!.task!!
        val seen = Drive.app.graph.get<app.core.bus.RxBus>().toNotesSeenObservable().test()
        // Navigates straight to the notes screen of waypoint 50011 in the given mode and taps OK,
        // so each mode's OK path is tested without going through the screens that lead there.
        fun ok(mode: TaskNotesFragmentMode) {
            nav.navigate(app.core.task.TaskToNotesDirections(task, 50011, mode))
            arriveAt(R.id.taskNotesFragment)
            view(R.id.layout_button_ok).performClick()
        }
        ok(TaskNotesFragmentMode.REQUEST_COMPLETE_WAYPOINT_FROM_NAVIGATION)
        arriveAt(R.id.taskDetailsFragment)
        // The from-navigation waypoint mode returns to details and sends exactly one true on the
        // notes-seen bus.
        assertEquals(listOf(true), seen.values())
        ok(TaskNotesFragmentMode.REQUEST_COMPLETE_TASK)
        arriveAt(R.id.taskSignatureFragment)
        // A task completion started from the details screen keeps the back stack, while one
        // started from navigation sets closeAllFragmentsOnNavBack.
        assertEquals(false, nav.currentBackStackEntry!!.arguments!!.getBoolean("closeAllFragmentsOnNavBack"))
        // Pops back to details, so the next mode starts from the same screen.
        nav.popBackStack(R.id.taskDetailsFragment, false)
        ok(TaskNotesFragmentMode.REQUEST_COMPLETE_TASK_FROM_NAVIGATION)
        arriveAt(R.id.taskSignatureFragment)
        assertEquals(true, nav.currentBackStackEntry!!.arguments!!.getBoolean("closeAllFragmentsOnNavBack"))
    }

    @Test
    fun signingCompletesTheTaskAndReturnsToTheListWithoutIt() {
        openTask("Prague depot → Vienna (Simmering)")
        val distance = (view(R.id.toolbar_header_view).findViewById<android.widget.TextView>(R.id.tv_distance)).text
        waypointRow("Simmeringer Hauptstraße").findViewById<View>(R.id.waypoint_complete).performClick()
        arriveAt(R.id.taskSignatureFragment)
        // The signature screen shows the same distance as the details header.
        assertEquals(distance, (view(R.id.tv_distance) as android.widget.TextView).text)

        val pad = view(R.id.signature_pad) as SignaturePad
        val start = SystemClock.uptimeMillis()
        // Four touch events 50 ms apart draw a stroke from x 20 to 200, with y rising from 40 to
        // 70, so the pad is no longer empty.
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_MOVE to 140f,
            MotionEvent.ACTION_UP to 200f).forEachIndexed { i, (action, x) ->
            pad.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50L, action, x, 40f + i * 10, 0))
        }
        assertTrue(!pad.isEmpty)
        Drive.render(main, File("target/tasks/task_signature.png"))
        view(R.id.btn_confirm_compeletion).performClick()
        arriveAt(R.id.taskCompletionFragment)
        // Completion marks the task COMPLETED, records the last waypoint as visited and uploads a
        // PNG file.
        assertEquals("COMPLETED", stub.state().tasks()[5001]!!.state)
        assertNotNull(stub.state().tasks()[5001]!!.waypoints[3].visitedAt)
        assertTrue(stub.state().files().values.any { it.info.contentType == "image/png" })

        view(R.id.btn_return).performClick()
        arriveAt(R.id.taskListFragment)
        shown("Ostrava → Katowice")
        // Back on the list, the completed task is gone and two tasks remain.
        Drive.waitFor { taskList().adapter?.itemCount == 2 }
        assertNull(Drive.text(main, "Prague depot → Vienna (Simmering)"))
    }

    @Test
    fun withTheServerGoneCompletingShowsTheConnectionMessage() {
        openTask("Prague depot → Vienna (Simmering)")
        waypointRow("Simmeringer Hauptstraße").findViewById<View>(R.id.waypoint_complete).performClick()
        arriveAt(R.id.taskSignatureFragment)
        // The stub is stopped only after the signature screen is reached, so just the completion
        // request fails.
        stub.stop()
        view(R.id.btn_confirm_compeletion).performClick()
        shown(main.getString(R.string.check_connection))
        // After the failure the app stays on the signature screen, so the driver can try again.
        assertEquals(R.id.taskSignatureFragment, nav.currentDestination?.id)
    }
}
