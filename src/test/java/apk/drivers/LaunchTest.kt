/*
 * Starts with a signed-in session against the local API server and checks the launch path. The
 * launch asks for fine location and fails to start the map engine while a plain file blocks the
 * engine's folder. After the file is removed and Retry tapped, the main screen opens on the task
 * list.
 */
package apk.drivers

import android.Manifest
import apk.drivers.repository.data.AppData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A start with a stored session. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @get:Rule
    val stub = Drive.ApiStandIn(signedIn = true)

    @Test
    fun storedSessionAsksForLocationStartsTheEngineAndOpensTheTaskList() {
        // the engine's map folder can't be made: the start fails and offers Retry
        val maps = File(Drive.app.getExternalFilesDir(null), "here-maps").apply { writeText("") }

        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(launch).lastRequestedPermission.requestedPermissions)
        // Grants the request the launch made and runs any services it asked for, so the start can
        // go on.
        Drive.allowPermissions(launch)
        Drive.runStartedServices()
        Drive.waitFor { Drive.text(launch, "Retry") != null }
        assertTrue(Drive.text(launch, "We cannot initialize the app") != null)
        assertEquals(false, AppData.isHereInitialized)

        // With the file gone, the retry can create the engine's folder.
        maps.delete()
        Drive.text(launch, "Retry")!!.performClick()
        // Drive.next waits for the next activity start and launches it, granting permissions and
        // running services while it waits.
        val main = Drive.next(launch) as MainActivity
        assertTrue(AppData.isHereInitialized)
        assertEquals(R.id.taskListFragment, main.getNavigationHost().navController.currentDestination?.id)
    }
}
