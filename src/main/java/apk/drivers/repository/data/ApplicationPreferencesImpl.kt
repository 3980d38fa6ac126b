/*
 * Backs every ApplicationPreferences property with a Kotpref delegate, so each read or write goes
 * to shared preferences.
 */
package apk.drivers.repository.data

import com.chibatching.kotpref.KotprefModel

/**
 * Implementation of Preferences DataSource.
 */
class ApplicationPreferencesImpl : KotprefModel(), ApplicationPreferences {

	/**
	 * Fixes the preferences file name to "AppData" rather than using Kotpref's default name.
	 */
	override val kotprefName: String = "AppData"

	/**
	 * Id fields default to -1 until a value is stored.
	 */
	override var clientId: Long by longPref(-1L)

	override var username: String? by nullableStringPref()

	override var drivername: String? by nullableStringPref()

	override var driverId: Long by longPref(-1L)

	override var isLogin: Boolean by booleanPref(false)

	override var lastSavedLocale: String by stringPref("en")

	override var authToken: String? by nullableStringPref()

	override var conversationId: Long by longPref(-1L)

	override var hasNewMessages: Boolean by booleanPref(false)

	override var firebaseToken: String? by nullableStringPref()
}
