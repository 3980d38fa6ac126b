package apk.drivers.view.settings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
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
import ontrack.stub.OnTrackApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J15 (offline maps) with J16 (the map service's messages on the main screen). */
@RunWith(RobolectricTestRunner::class)
class MapsDownloadTest {

    private lateinit var stub: OnTrackApiStub
    private lateinit var main: MainActivity
    private val list get() = main.findViewById<RecyclerView>(R.id.maps_download_list)

    @Before
    fun openManageMaps() {
        stub = Drive.start()
        SettingsDrive.wifi(true)
        main = SettingsDrive.signIn()
    }

    @After
    fun stopStub() = stub.stop()

    private fun openMaps() {
        SettingsDrive.tap(main, "Offline maps")
        SettingsDrive.waitFor { list != null && list.adapter!!.itemCount > 0 }
    }

    private fun row(title: String) = SettingsDrive.rows(list).indexOfFirst { it.startsWith("$title |") }

    @Test
    fun countryDownloadsWithProgressReportsSuccessAndIsDeletedAfterConfirmation() {
        openMaps()
        assertEquals("Available maps", SettingsDrive.rows(list)[0])
        assertEquals("Austria | 402 MB", SettingsDrive.rows(list)[1])

        list.getChildAt(row("Austria")).performClick()
        val shown = HashSet<String>()
        SettingsDrive.waitFor { shown += SettingsDrive.rows(list); Drive.text(main, "Map downloaded") != null }
        assertTrue(shown.any { it.startsWith("Austria | 402 MB | Downloading ") && !it.endsWith(" 0%") })
        assertEquals(listOf("Downloaded maps", "Austria | 402 MB | Downloaded", "Available maps"), SettingsDrive.rows(list).take(3))

        list.getChildAt(row("Austria")).performClick()
        Drive.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(Drive.views(dialog.window!!.decorView).any { it is TextView && it.text == "Delete the map of Austria?" })
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        SettingsDrive.waitFor { SettingsDrive.rows(list)[0] == "Available maps" && row("Austria") == 1 }
        assertEquals(listOf("get_map_list", "download_country", "delete_country"),
            SettingsDrive.requests.filter { it != "check_for_update" })
    }
}
