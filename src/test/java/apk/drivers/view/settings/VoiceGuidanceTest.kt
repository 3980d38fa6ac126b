/*
 * Walks through the voice guidance screen. Five skins are listed with English selected. Tapping a
 * row not yet downloaded downloads it through the map service, and tapping it again selects it.
 * The choice is stored in both NavigationPrefs and the VoiceCatalog and is kept after leaving and
 * reopening the screen.
 */
package apk.drivers.view.settings

import androidx.recyclerview.widget.RecyclerView
import apk.drivers.Drive
import apk.drivers.R
import apk.drivers.navigation.preference.NavigationPrefs
import com.here.android.mpa.guidance.VoiceCatalog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Voice guidance skins. */
@RunWith(RobolectricTestRunner::class)
class VoiceGuidanceTest {

    @get:Rule
    val stub = Drive.ApiStandIn()

    @Test
    fun skinsAreListedOneIsDownloadedAndSelectingItIsKept() {
        val main = SettingsDrive.signIn()
        SettingsDrive.tap(main, "Voice guidance")
        val list = { main.findViewById<RecyclerView>(R.id.voice_guidance_list) }
        // SettingsDrive.waitFor runs map service starts while the list loads.
        SettingsDrive.waitFor { list()?.adapter?.itemCount == 5 }
        assertEquals(listOf("English | Selected", "Deutsch | Tap to download", "Čeština | Tap to download",
            "Français | Tap to download", "Polski | Tap to download"), SettingsDrive.rows(list()))

        // Row 1 is Deutsch; this first tap downloads the skin and does not select it.
        list().getChildAt(1).performClick()
        SettingsDrive.waitFor { Drive.text(main, "Voice downloaded") != null }
        assertEquals("Deutsch | Downloaded", SettingsDrive.rows(list())[1])

        list().getChildAt(1).performClick()
        // Selecting Deutsch moves English from Selected to Downloaded, checked on the next line.
        Drive.waitFor { SettingsDrive.rows(list())[1] == "Deutsch | Selected" }
        assertEquals("English | Downloaded", SettingsDrive.rows(list())[0])
        assertEquals(10102L, Drive.app.graph.get<NavigationPrefs>().selectedGuidanceLanguageId)
        assertEquals("de", Drive.app.graph.get<VoiceCatalog>().selectedVoiceSkin?.languageCode)

        // Leaving and reopening rebuilds the list, so the Selected label below must come from
        // stored state.
        main.findViewById<android.view.View>(R.id.toolbar_back_button).performClick()
        SettingsDrive.tap(main, "Voice guidance")
        SettingsDrive.waitFor { list()?.adapter?.itemCount == 5 }
        assertEquals("Deutsch | Selected", SettingsDrive.rows(list())[1])
    }
}
