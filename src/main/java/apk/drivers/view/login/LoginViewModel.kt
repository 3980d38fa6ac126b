/*
 * Holds the login form and drives the sign-in request for LoginFragment. Every input reaches it
 * through onAction. Typing updates private copies of the fields and recomputes whether sign-in is
 * allowed, and a click starts the repository login on an I/O thread. The outcome of that login
 * re-enters onAction as ReceivedSuccess or ReceivedError on the main thread. Each step publishes a
 * new ViewState copy to state, with navigation and errors wrapped in event objects, and
 * subscriptions are disposed in onCleared.
 */
package apk.drivers.view.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import apk.drivers.repository.data.login.LoginResponse
import app.core.data.repository.TrackRepository
import app.core.util.Event
import app.core.util.SimpleEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class LoginViewModel(
    val trackRepository: TrackRepository,
    val crashlytics: FirebaseCrashlytics
) : ViewModel() {

    /**
     * Collects every login subscription so that onCleared can cancel pending requests once the
     * view model is discarded.
     */
    private val compositeDisposable = CompositeDisposable()

    sealed class Action {
        data class TypedUsername(val text: String) : Action()
        data class TypedClientId(val text: String) : Action()
        data class TypedPassword(val text: String) : Action()
        object SignInClicked : Action()
        data class ReceivedError(val error: Throwable) : Action()
        data class ReceivedSuccess(val response: LoginResponse) : Action()
    }

    data class ViewState(
        val isSignInButtonEnabled: Boolean = false,
        val isLoading: Boolean = false,
        val showTaskList: SimpleEvent? = null,
        val error: Event<SignInError>? = null
    )

    /**
     * The field values live outside ViewState, so they are never re-emitted to the view. Only the
     * enabled flag derived from them is.
     */
    private var clientId = ""
    private var username = ""
    private var password = ""

    /**
     * Starts with a default ViewState, which is what lets every state.value!! below succeed.
     */
    val state = MutableLiveData<ViewState>(ViewState())

    override fun onCleared() {
        compositeDisposable.dispose()
    }

    /**
     * Each of the three fields must contain at least one non-whitespace character. For example, a
     * password of "   " keeps the button disabled.
     */
    private fun isFormValid() = clientId.isNotBlank() && username.isNotBlank() && password.isNotBlank()

    fun onAction(action: Action) {
        when (action) {
            is Action.SignInClicked -> {
                state.value = state.value!!.copy(isLoading = true)
                trackRepository.login(clientId, username, password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { onAction(Action.ReceivedSuccess(it)) },
                        { onAction(Action.ReceivedError(it)) }
                    )
                    .addTo(compositeDisposable)
            }
            is Action.TypedClientId -> {
                clientId = action.text
                // Setting error to null on each keystroke dismisses a shown failure as soon as the
                // user edits a field.
                state.value = state.value!!.copy(isSignInButtonEnabled = isFormValid(), error = null)
            }
            is Action.TypedUsername -> {
                username = action.text
                state.value = state.value!!.copy(isSignInButtonEnabled = isFormValid(), error = null)
            }
            is Action.TypedPassword -> {
                password = action.text
                state.value = state.value!!.copy(isSignInButtonEnabled = isFormValid(), error = null)
            }
            is Action.ReceivedSuccess -> {
                // Crashlytics reports are then tagged with a string that combines the response's
                // driver id and client id.
                val userId = "DriverId: ${action.response.user.mappings.driverId} ClientId: ${action.response.user.clientId}"
                crashlytics.setUserId(userId)

                state.value = state.value!!.copy(isLoading = false, showTaskList = SimpleEvent())
            }
            is Action.ReceivedError -> {
                val error = action.error
                state.value = when {
                    error is HttpException && error.code() == 500 -> {
                        state.value!!.copy(
                            isLoading = false,
                            isSignInButtonEnabled = true,
                            error = Event(SignInError.ServerError)
                        )
                    }
                    // A 401 disables sign-in until the next keystroke recomputes isFormValid. A
                    // 500 or any other failure leaves the button enabled for a retry.
                    error is HttpException && error.code() == 401 -> {
                        state.value!!.copy(
                            isLoading = false,
                            isSignInButtonEnabled = false,
                            error = Event(SignInError.WrongCredentials)
                        )
                    }
                    else -> {
                        state.value!!.copy(
                            isLoading = false,
                            isSignInButtonEnabled = true,
                            error = Event(SignInError.DefaultError)
                        )
                    }
                }
            }

        }
    }
}
