package apk.drivers.repository.data

import com.chibatching.kotpref.KotprefModel

/**
 * Kotpref model for saving last used Locale and the Here initialization flag.
 */
object AppData : KotprefModel() {

	/**
	 * This falls back to "en" until a locale has been saved.
	 */
	var lastSavedLocale by stringPref("en")

	/**
	 * This reads false until explicitly set.
	 */
	var isHereInitialized by booleanPref(false)
}
