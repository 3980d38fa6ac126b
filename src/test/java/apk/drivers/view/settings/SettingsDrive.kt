/*
 * Provides helpers shared by the settings tests. signIn clears the recorded map-service state,
 * signs in, and opens the main screen on its settings tab. tap and waitFor drive the UI and run
 * any HereMapUtilService starts the app queued, because Robolectric only records startService
 * calls and does not run them. The service is created once per signIn and reused for later
 * intents; mapService returns that instance, and requests keeps the intent actions in arrival
 * order. wifi changes the reported active network, and rows lays out a RecyclerView so its rows
 * can be read as text.
 */
package apk.drivers.view.settings

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.Drive
import apk.drivers.MainActivity
import apk.drivers.R
import apk.drivers.service.HereMapUtilService
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The host's part for the settings screens: the signed-in main screen on its settings, the map
 * service run as Android would (one running instance), the Wi-Fi connection, and list rows read.
 */
object SettingsDrive {

    /**
     * Null until the first map service intent after signIn, then reused so later intents reach the
     * same instance.
     */
    private var service: ServiceController<HereMapUtilService>? = null

    /** Intents the map service was started with, in order. */
    val requests = ArrayList<String>()

    fun signIn(): MainActivity {
        // This object lives across tests, so the previous test's service and intents are dropped
        // here.
        service = null
        requests.clear()
        Drive.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation_bar_view).selectedItemId = R.id.settingsFragment
        // The settings tab counts as shown once its Log out text is present.
        Drive.waitFor { Drive.text(main, "Log out") != null }
        return main
    }

    fun tap(activity: Activity, text: String) {
        // Uses this file's waitFor, so map service starts are run while waiting.
        waitFor { Drive.text(activity, text) != null }
        var view: View = Drive.text(activity, text)!!
        // The text view itself is often not clickable, so this walks up to the first ancestor with
        // a click listener, such as the whole row.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** Runs the map service for the intents the app started it with. */
    fun runMapService() {
        while (true) {
            // nextStartedService takes each intent off the queue, so each is handled once; null
            // ends the loop.
            val intent = shadowOf(Drive.app).nextStartedService ?: return
            // Starts of other services are skipped without being run.
            if (intent.component?.className != HereMapUtilService::class.java.name) continue
            // Each start of the map service must carry an action.
            requests += intent.action!!
            val controller = service ?: Robolectric.buildService(HereMapUtilService::class.java).create().also { service = it }
            // The start id is the number of intents so far: 1 for the first, 2 for the second.
            controller.withIntent(intent).startCommand(0, requests.size)
        }
    }

    /**
     * Needs an earlier runMapService to have created the service.
     */
    fun mapService(): HereMapUtilService = service!!.get()

    /**
     * Runs pending map service starts before each check of done, so conditions that depend on the
     * service can become true.
     */
    fun waitFor(done: () -> Boolean) = Drive.waitFor(15_000) { runMapService(); done() }

    fun wifi(on: Boolean) {
        val manager = Drive.app.getSystemService(ConnectivityManager::class.java)
        // The network is CONNECTED either way; on only switches its type between Wi-Fi and mobile.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (on) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.CONNECTED,
            if (on) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE, 0, true,
            NetworkInfo.State.CONNECTED))
        // Registered callbacks are told a network is available in both cases.
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
    }

    /** The rows of [list] as shown: each row's texts joined by " | ". */
    fun rows(list: RecyclerView): List<String> {
        // A fixed 480 by 20 000 px layout lets the list bind all of a short list's rows, not only
        // those that would fit on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 20_000)
        return (0 until list.childCount).map { i ->
            Drive.views(list.getChildAt(i)).filterIsInstance<TextView>().map { it.text.toString() }
                .filter { it.isNotEmpty() }.joinToString(" | ")
        }
    }
}
