/*
 * Backs the launch screen: on creation it subscribes to the map SDK initialization bus and turns
 * each reported engine error into a new view state. It also exposes the location permissions,
 * preferences and crash logger to the screen.
 */
package apk.drivers.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import apk.drivers.repository.data.ApplicationPreferences
import app.core.util.Event
import app.core.map.sdk.HereSdkInitializationBus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.here.android.mpa.common.OnEngineInitListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class LaunchViewModel(
    hereSdkInitializationBus: HereSdkInitializationBus,
    val locationPermissions: Array<String>,
    val applicationPreferences: ApplicationPreferences,
    private val crashlytics: FirebaseCrashlytics
) : ViewModel() {

    data class ViewState(
        val hereInitError: Event<OnEngineInitListener.Error>? = null
    )

    val viewState = MutableLiveData(ViewState())
    /**
     * Read-only access to the injected crashlytics instance.
     */
    val logger: FirebaseCrashlytics
        get() = crashlytics
    private val compositeDisposable = CompositeDisposable()

    init {
        // Each emitted error is wrapped in an Event and copied into the current state on the main
        // thread; the !! holds because viewState starts with ViewState().
        hereSdkInitializationBus.hereInitResult
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hereError ->
                viewState.value = viewState.value!!.copy(hereInitError = Event(hereError))
            }
            .addTo(compositeDisposable)
    }

    /**
     * Runs compositeDisposable.clear(), which holds the subscription from init.
     */
    override fun onCleared() {
        compositeDisposable.clear()
    }

}
