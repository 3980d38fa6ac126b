/*
 * Declares the persisted app settings, such as session, driver identity, locale and messaging
 * state, as read/write properties.
 */
package apk.drivers.repository.data

/**
 * Preferences data source interface.
 */
interface ApplicationPreferences {

	var clientId: Long

	var username: String?

	var drivername: String?

	var driverId: Long

	var isLogin: Boolean

	var lastSavedLocale: String

	var authToken: String?

	var conversationId: Long

	var hasNewMessages: Boolean

	var firebaseToken: String?
}
