/*
 * Robolectric test of the language choice on the sign-in screen. Picking German must store "de" as
 * the app locale and as the guidance language, set the flag to change voice guidance, and bring
 * sign-in back with German labels.
 */
package apk.drivers

import android.widget.Button
import apk.drivers.navigation.preference.NavigationPrefs
import apk.drivers.repository.data.ApplicationPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Choose the app's language. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {

    /**
     * Binds the session service before the activity starts, as every test here needs.
     */
    @Before
    fun bindServices() = Drive.bindServices()

    @Test
    fun germanChosenOnSignInIsStoredAndTheSignInComesBackInGerman() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        controller.get().findViewById<android.view.View>(R.id.current_locale).performClick()
        // Waits for the language list; the click then goes to the parent of the German text view,
        // which is the row.
        Drive.waitFor { Drive.text(controller.get(), "Deutsch") != null }
        (Drive.text(controller.get(), "Deutsch")!!.parent as android.view.View).performClick()
        // German text on screen is taken as the sign that the change took effect.
        Drive.waitFor { Drive.text(controller.get(), "Sprache") != null }

        assertEquals("de", Drive.app.graph.get<ApplicationPreferences>().lastSavedLocale)
        val navigationPrefs = Drive.app.graph.get<NavigationPrefs>()
        assertEquals("de", navigationPrefs.selectedGuidanceLanguage)
        assertTrue(navigationPrefs.shouldChangeVoiceGuidanceLanguage)

        // Going back must show the sign-in button with its German label, which proves the
        // resources were switched.
        controller.get().findViewById<android.view.View>(R.id.toolbar_back_button).performClick()
        Drive.waitFor { controller.get().findViewById<Button>(R.id.sign_in_button) != null }
        assertEquals("Anmelden", controller.get().findViewById<Button>(R.id.sign_in_button).text.toString())
    }
}
