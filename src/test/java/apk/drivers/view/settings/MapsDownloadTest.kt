package apk.drivers.view.settings

import android.app.Service
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.Drive
import apk.drivers.MainActivity
import apk.drivers.R
import apk.drivers.view.settings.maps.download.MapsDownloadFragment
import apk.drivers.view.settings.maps.download.MapsDownloadViewModel
import apk.drivers.view.settings.maps.download.bulk.MapDownloadType
import app.core.maputils.update.MapUpdateState
import app.core.ui.settings.maps.download.prefs.MapDownloadPrefs
import app.core.ui.settings.maps.download.service.ServiceAction
import core.app.maps.JobAction
import helpers.android.app.extensions.startMapService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Offline maps, with the map service's messages on the main screen. */
@RunWith(RobolectricTestRunner::class)
class MapsDownloadTest {

    @get:Rule
    val stub = Drive.ApiStandIn()
    private lateinit var main: MainActivity
    /**
     * Looked up on each access, because the list exists only after the maps screen opens and is
     * null before that.
     */
    private val list get() = main.findViewById<RecyclerView>(R.id.maps_download_list)

    @Before
    fun openManageMaps() {
        // Wi-Fi is on before sign-in; the off-Wi-Fi test switches it off again afterwards.
        SettingsDrive.wifi(true)
        main = SettingsDrive.signIn()
    }

    private fun openMaps() {
        SettingsDrive.tap(main, "Offline maps")
        SettingsDrive.waitFor { list != null && list.adapter!!.itemCount > 0 }
    }

    /**
     * Index of the first row whose text starts with the title and " |", or -1 if there is none. It
     * is passed to getChildAt, which counts laid-out children.
     */
    private fun row(title: String) = SettingsDrive.rows(list).indexOfFirst { it.startsWith("$title |") }

    @Test
    fun countryDownloadsWithProgressReportsSuccessAndIsDeletedAfterConfirmation() {
        openMaps()
        assertEquals("Available maps", SettingsDrive.rows(list)[0])
        assertEquals("Austria | 402 MB", SettingsDrive.rows(list)[1])

        val shown = HashSet<String>()
        // Collects every row text at each full change, so short-lived progress texts are caught
        // even though the final list no longer shows them.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { shown += SettingsDrive.rows(list) }
        })
        list.getChildAt(row("Austria")).performClick()
        SettingsDrive.waitFor { Drive.text(main, "Map downloaded") != null }
        // At least one snapshot must show the download at a percentage other than 0%.
        assertTrue(shown.any { it.startsWith("Austria | 402 MB | Downloading ") && !it.endsWith(" 0%") })
        // After the download, Austria sits in a Downloaded maps section above the available ones.
        assertEquals(listOf("Downloaded maps", "Austria | 402 MB | Downloaded", "Available maps"), SettingsDrive.rows(list).take(3))

        list.getChildAt(row("Austria")).performClick()
        Drive.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(Drive.views(dialog.window!!.decorView).any { it is TextView && it.text == "Delete the map of Austria?" })
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the deletion, Austria is back as the first entry under Available maps.
        SettingsDrive.waitFor { SettingsDrive.rows(list)[0] == "Available maps" && row("Austria") == 1 }
        // Leaving aside update checks, the service must have made exactly these three requests, in
        // this order.
        assertEquals(listOf("get_map_list", "download_country", "delete_country"),
            SettingsDrive.requests.filter { it != "check_for_update" })
    }

    @Test
    fun availableUpdateRunsWithProgressAndBulkEuropeQueuesItsCountries() {
        openMaps()
        SettingsDrive.waitFor { Drive.text(main, "A map update is available") != null }
        val shown = HashSet<String>()
        // Records every text the update label takes, so an intermediate percentage can be found
        // afterwards.
        main.findViewById<TextView>(R.id.maps_download_update_text).doAfterTextChanged { shown += it.toString() }
        main.findViewById<View>(R.id.maps_download_update_button).performClick()
        SettingsDrive.waitFor { Drive.text(main, "Maps updated") != null }
        // The regex accepts 1% to 99%, a value between start and finish.
        assertTrue(shown.any { it.matches(Regex("Updating maps: [1-9][0-9]?%")) })
        assertFalse(main.findViewById<View>(R.id.maps_download_update_layout).isShown)

        main.findViewById<View>(R.id.toolbar_other).performLongClick()
        Drive.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        SettingsDrive.waitFor { SettingsDrive.rows(list).any { it.startsWith("Germany |") && "Downloading" in it } }
        val europe = SettingsDrive.rows(list).filter { "Downloading" in it }.map { it.substringBefore(" |") }
        // Twenty-nine countries are downloading, and the United States is not among them. The
        // service's last job must be the bulk job holding exactly MapDownloadType.Europe's
        // countries.
        assertEquals(29, europe.size)
        assertFalse("United States" in europe)
        assertEquals(JobAction.DownloadBulkMaps(MapDownloadType.Europe.countries), SettingsDrive.mapService().jobSubject.values.last())
    }

    @Test
    fun offWifiTheRowsAndTheUpdateButtonAreDisabledAndTheNoticeShows() {
        // Wi-Fi is off before the screen opens, so the screen starts in its disabled state.
        SettingsDrive.wifi(false)
        openMaps()
        SettingsDrive.waitFor { Drive.text(main, "A map update is available") != null }
        val button = main.findViewById<TextView>(R.id.maps_download_update_button)
        assertTrue(main.findViewById<View>(R.id.maps_download_wifi_text).isShown)
        assertEquals(ContextCompat.getColor(main, R.color.downloadUnavailable), button.currentTextColor)
        list.getChildAt(row("Austria")).performClick()
        button.performClick()
        Drive.settle(200)
        SettingsDrive.runMapService()
        // Only the update check and the list fetch may have reached the service, so neither the
        // row click nor the update button started a job.
        assertEquals(listOf("check_for_update", "get_map_list"), SettingsDrive.requests)

        // Turning Wi-Fi back on must hide the notice and restore the primary text colour without
        // reopening the screen.
        SettingsDrive.wifi(true)
        SettingsDrive.waitFor { !main.findViewById<View>(R.id.maps_download_wifi_text).isShown }
        assertEquals(ContextCompat.getColor(main, R.color.primary), button.currentTextColor)
    }

    @Test
    fun aDownloadIsNotQueuedWhileAnotherDownloadOrTheUpdateRuns() {
        val service = { SettingsDrive.mapService() }
        // Of the four start commands, only the first download and the update become jobs. The
        // download sent while the first one runs, and the one sent while the update runs, are
        // never queued.
        Drive.app.startMapService(ServiceAction("download_country", 1215))
        SettingsDrive.waitFor { service().currentJobAction is JobAction.DownloadCountry }
        Drive.app.startMapService(ServiceAction("download_country", 1233))
        Drive.app.startMapService(ServiceAction("update_maps"))
        SettingsDrive.waitFor { service().currentJobAction == JobAction.UpdateMaps }
        Drive.app.startMapService(ServiceAction("download_country", 1219))
        // A null current job means the service has gone idle.
        SettingsDrive.waitFor { service().currentJobAction == null }
        assertEquals(listOf(JobAction.DownloadCountry(1215), JobAction.UpdateMaps), service().jobSubject.values.toList())
        // a sticky restart brings no intent
        assertEquals(Service.START_STICKY, service().onStartCommand(null, 0, 1))
    }

    @Test
    fun aPendingUpdateIsRestoredInsteadOfAskingTheService() {
        // A pending update saved at 40 must show as Pending(40) with clicks disabled, and no
        // request may reach the service.
        Drive.app.graph.get<MapDownloadPrefs>().savePendingUpdate(40)
        SettingsDrive.tap(main, "Offline maps")
        Drive.waitFor { main.findViewById<View>(R.id.maps_download_list) != null }
        Drive.settle(200)
        SettingsDrive.runMapService()
        // ViewModelProvider(fragment) returns the view model already stored for the fragment, so
        // its state is the one the screen is showing.
        val fragment = main.getNavigationHost().childFragmentManager.primaryNavigationFragment as MapsDownloadFragment
        val state = ViewModelProvider(fragment)[MapsDownloadViewModel::class.java].viewState.value!!
        assertEquals(MapUpdateState.Pending(40), state.mapUpdate)
        assertFalse(state.isClickEnabled)
        assertEquals(emptyList<String>(), SettingsDrive.requests)
    }
}
