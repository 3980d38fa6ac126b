/*
 * Logging out from settings with a signed-in session and tasks already cached. Tapping Log out
 * must open sign-in and finish the main screen. It must also clear the token and driver id, empty
 * the task cache, and leave the server rejecting the old token.
 */
package apk.drivers

import apk.drivers.cache.db.OnTrackDatabase
import apk.drivers.repository.data.ApplicationPreferences
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** Log out from the settings. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @get:Rule
    val stub = Drive.ApiStandIn(signedIn = true)

    @Test
    fun logOutClosesTheSessionForgetsTheAccountAndReturnsToSignIn() {
        val preferences = Drive.app.graph.get<ApplicationPreferences>()
        // The token is kept before logout so the server can be asked about it afterwards.
        val token = preferences.authToken

        val database = Drive.app.graph.get<OnTrackDatabase>()
        // Room rejects queries on the main thread by default, so the count runs on another thread
        // and is joined.
        val cachedTasks = { var count = 0; thread { count = database.taskDao().getTaskViews().size }.join(); count }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting until tasks are cached means the later zero count proves logout emptied the
        // cache.
        Drive.waitFor { cachedTasks() > 0 }
        main.findViewById<BottomNavigationView>(R.id.navigation_bar_view).selectedItemId = R.id.settingsFragment
        Drive.waitFor { Drive.text(main, "Log out") != null }
        main.findViewById<android.view.View>(R.id.settings_log_out).performClick()

        assertTrue(Drive.next(main) is LoginActivity)
        assertTrue(main.isFinishing)
        assertEquals(null, preferences.authToken)
        assertEquals(-1L, preferences.driverId)
        assertEquals(0, cachedTasks())
        // Calls the server directly with the old token. A 401 shows the session was closed on the
        // server and not only forgotten on the device.
        val call = URL(stub.baseUrl() + "driver-service/v20160426/drivers/current").openConnection() as HttpURLConnection
        call.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(401, call.responseCode)
    }
}
