/*
 * Checks the night mode setting from start to finish. A value written to NavigationPrefs before
 * sign-in shows as the settings row's subtitle. Picking On on the night mode screen writes
 * NightMode.On back to the same prefs. After going back, both the row and the reopened screen show
 * the new choice.
 */
package apk.drivers.view.settings

import android.widget.RadioButton
import android.widget.TextView
import apk.drivers.Drive
import apk.drivers.R
import apk.drivers.navigation.model.NightMode
import apk.drivers.navigation.preference.NavigationPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The night mode setting. */
@RunWith(RobolectricTestRunner::class)
class NightModeTest {

    @get:Rule
    val stub = Drive.ApiStandIn()

    @Test
    fun storedChoiceIsShownAndOnIsKeptAndShownInTheSettings() {
        // Set before signIn, so the screen starts from a known stored choice.
        Drive.app.graph.get<NavigationPrefs>().nightMode = NightMode.Automatic
        val main = SettingsDrive.signIn()
        // A lambda rather than a value, so the row is looked up again on each call; after going
        // back the test waits for the row to reappear before reading it.
        val subtitle = { main.findViewById<android.view.View>(R.id.settings_night_mode).findViewById<TextView>(R.id.item_settings_subtitle).text.toString() }
        assertEquals("Automatic", subtitle())

        SettingsDrive.tap(main, "Night mode")
        // Waiting until Automatic is checked also proves the screen shows the stored value before
        // the test changes it.
        Drive.waitFor { main.findViewById<RadioButton>(R.id.night_mode_automatic)?.isChecked == true }
        main.findViewById<RadioButton>(R.id.night_mode_on).performClick()
        // The click alone stores the choice; no save or back step comes before the prefs read On.
        assertEquals(NightMode.On, Drive.app.graph.get<NavigationPrefs>().nightMode)

        main.findViewById<android.view.View>(R.id.toolbar_back_button).performClick()
        Drive.waitFor { main.findViewById<android.view.View>(R.id.settings_night_mode) != null }
        assertEquals("On", subtitle())
        SettingsDrive.tap(main, "Night mode")
        Drive.waitFor { main.findViewById<RadioButton>(R.id.night_mode_on)?.isChecked == true }
        // Only one mode stays checked, so selecting On clears Automatic.
        assertTrue(!main.findViewById<RadioButton>(R.id.night_mode_automatic).isChecked)
    }
}
