package app.core.data.repository

import apk.drivers.remote.services.OnTrackApi
import apk.drivers.repository.data.ApplicationPreferences
import io.reactivex.Completable

/**
 * The driver's session on the server.
 */
class OnTrackRepository(
    val api: OnTrackApi,
    private val applicationPreferences: ApplicationPreferences
) {

    /** Closes the session of the stored token. */
    fun logout(): Completable =
        applicationPreferences.authToken?.let { api.logout(it) } ?: Completable.complete()
}
