/*
 * Sign-in tests run against the local API server and its seeded driver. They cover a full sign-in,
 * rejection of an empty field and of a wrong password, and how the view model treats server and
 * other failures. type only fills the three fields and returns the sign-in button; the caller
 * decides whether to click it.
 */
package apk.drivers

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.view.login.LoginViewModel
import apk.drivers.view.login.LoginViewModel.Action.ReceivedError
import apk.drivers.view.login.SignInError
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/** Sign in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val stub = Drive.ApiStandIn()
    /**
     * Fetched from the app's graph on each access, after the rule has started the server.
     */
    private val preferences get() = Drive.app.graph.get<ApplicationPreferences>()

    private fun type(login: LoginActivity, clientId: String, user: String, password: String): Button {
        login.findViewById<EditText>(R.id.text_client_id).setText(clientId)
        login.findViewById<EditText>(R.id.text_login).setText(user)
        login.findViewById<EditText>(R.id.text_password).setText(password)
        return login.findViewById(R.id.sign_in_button)
    }

    @Test
    fun seededDriverSignsInAndReachesTheTaskList() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, "7001", "jan.novak", "truck101").performClick()

        // Sign-in goes to the launch screen first. The stored driver data is checked there, and
        // the main screen then opens from the launch screen.
        val launch = Drive.next(login)!!
        assertEquals(101L, preferences.driverId)
        assertEquals("Jan Novák", preferences.drivername)
        assertEquals(7001L, preferences.clientId)
        assertTrue(preferences.isLogin && preferences.authToken != null)
        val main = Drive.next(launch) as MainActivity
        assertEquals(R.id.taskListFragment, main.getNavigationHost().navController.currentDestination?.id)
    }

    @Test
    fun emptyFieldKeepsSignInOffAndWrongPasswordIsTold() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // An empty user name keeps sign-in disabled before any request is made.
        val signIn = type(login, "7001", "", "truck101")
        assertFalse(signIn.isEnabled)

        type(login, "7001", "jan.novak", "wrong").performClick()
        val error = login.findViewById<TextView>(R.id.login_error)
        Drive.waitFor { error.isShown }
        assertEquals("Incorrect client id, user name or password", error.text.toString())
        // After a wrong password the button stays disabled and no token is stored.
        assertFalse(signIn.isEnabled)
        assertEquals(null, preferences.authToken)
    }

    @Test
    fun serverAndOtherFailuresLeaveSignInOn() {
        // Drives the view model directly, with no UI, by feeding it errors.
        val viewModel = Drive.app.graph.create(LoginViewModel::class.java)
        // An HTTP 500 whose body is empty text.
        val serverError = HttpException(Response.error<Any>(500, ResponseBody.create(MediaType.get("text/plain"), "")))
        // A 500 becomes ServerError and an IOException becomes DefaultError. In both cases sign-in
        // stays enabled, unlike after a wrong password.
        for ((failure, shown) in listOf(serverError to SignInError.ServerError, IOException() to SignInError.DefaultError)) {
            viewModel.onAction(ReceivedError(failure))
            assertEquals(shown, viewModel.state.value!!.error!!.peekContent())
            assertTrue(viewModel.state.value!!.isSignInButtonEnabled)
        }
    }
}
