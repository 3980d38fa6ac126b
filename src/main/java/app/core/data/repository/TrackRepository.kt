package app.core.data.repository

import apk.drivers.remote.services.OnTrackApi
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.repository.data.login.LoginParams
import apk.drivers.repository.data.login.LoginResponse
import io.reactivex.Single

/**
 * Signs the driver in and keeps the session.
 */
class TrackRepository(
    private val api: OnTrackApi,
    private val applicationPreferences: ApplicationPreferences
) {

    /**
     * Opens a session; on success the token, the account and the driver's name (read with the new
     * token) are stored.
     */
    fun login(clientId: String, username: String, password: String): Single<LoginResponse> =
        api.login(LoginParams(clientId, username, password, applicationPreferences.firebaseToken))
            .doOnSuccess { applicationPreferences.authToken = it.token }
            .flatMap { response ->
                api.getDriver().map { driver ->
                    with(applicationPreferences) {
                        this.clientId = response.user.clientId
                        this.username = response.user.username
                        driverId = response.user.mappings.driverId
                        drivername = listOfNotNull(driver.firstName, driver.lastName).joinToString(" ")
                        isLogin = true
                    }
                    response
                }.doOnError { applicationPreferences.authToken = null }
            }
}
