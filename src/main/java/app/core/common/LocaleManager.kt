/*
 * Lists the two shipped languages and gives screens a Context whose resources use the saved
 * language.
 */
package app.core.common

import android.content.Context
import android.content.res.Configuration
import apk.drivers.DriversApplication
import app.core.common.model.Language
import java.util.Locale

/**
 * The languages the app ships strings for, and the chosen one applied to a screen.
 */
object LocaleManager {

    fun getAvailableLanguages(): List<Language> = listOf(
        Language("en", "English"),
        Language("de", "Deutsch")
    )

    /**
     * Returns a copy of base with its locale set to the saved code; for example, "de" resolves
     * German strings. Without the app graph, the preferences or a saved code, base itself comes
     * back unchanged.
     */
    fun wrap(base: Context): Context {
        val code = (base.applicationContext as? DriversApplication)?.graph
            ?.get<apk.drivers.repository.data.ApplicationPreferences>()?.lastSavedLocale ?: return base
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(Locale(code))
        return base.createConfigurationContext(configuration)
    }
}
