/*
 * Holds the main screen's state. From construction it routes map load messages from MapUtilsBus to
 * a MapLoadMessageHandler on the main thread. logOut runs a server logout and then a table wipe
 * off the main thread, resets preferences and publishes a Logout through viewStateLiveData. All
 * subscriptions share one CompositeDisposable, which is cleared in onCleared.
 */
package apk.drivers.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import apk.drivers.navigation.preference.NavigationPrefs
import apk.drivers.repository.data.ApplicationPreferences
import app.core.bus.RxBus
import app.core.data.repository.ChatRepository
import app.core.data.repository.OnTrackRepository
import app.core.database.usecase.ClearTablesUseCase
import app.core.util.Event
import app.core.event.Logout
import app.core.files.domain.usecase.CompressFileUseCase
import app.core.files.domain.usecase.SendFileUseCase
import app.core.handler.MapLoadMessageHandler
import app.core.map.message.MapLoadMessage
import app.core.map.utils.MapUtilsBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class MainViewModel(
    private val onTrackRepository: OnTrackRepository,
    private val communicationRepository: ChatRepository,
    private val compressFileUseCase: CompressFileUseCase,
    private val sendFileUseCase: SendFileUseCase,
    private val clearTablesUseCase: ClearTablesUseCase,
    private val rxBus: RxBus,
    private val mapUtilsBus: MapUtilsBus,
    private val navigationPrefs: NavigationPrefs,
    private val applicationPreferences: ApplicationPreferences
) : ViewModel() {

    /**
     * Screen events for the observer: three fields are wrapped in Event, while logout holds a
     * plain Logout that stays in the state once set.
     */
    data class ViewState(
        val deleteFileByPath: Event<String>? = null,
        val fileSentSuccess: Event<Boolean>? = null,
        val mapLoadMessage: Event<MapLoadMessage>? = null,
        val logout: Logout? = null
    )

    private val compositeDisposable = CompositeDisposable()
    var progressLiveData = MutableLiveData<Int>()
    val viewStateLiveData = MutableLiveData(ViewState())

    /**
     * The handler is given this ViewModel and receives messages on the main thread.
     */
    init {
        mapUtilsBus.toMapLoadMessage
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MapLoadMessageHandler(this))
            .addTo(compositeDisposable)
    }

    /**
     * Closes the session on the server (when that fails the driver is still signed out here),
     * empties the cache and forgets the account; the chosen language and the push token stay.
     */
    fun logOut() {
        // onErrorComplete turns a failed server logout into completion, so the local table wipe in
        // andThen still runs.
        onTrackRepository.logout()
            .onErrorComplete()
            .andThen(clearTablesUseCase.execute())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // These resets run on the main thread only after both steps complete; ids go back
                // to -1L and strings to null.
                with(applicationPreferences) {
                    authToken = null
                    isLogin = false
                    clientId = -1L
                    username = null
                    drivername = null
                    driverId = -1L
                    conversationId = -1L
                    hasNewMessages = false
                }
                // The !! holds because viewStateLiveData starts with ViewState(), and copy keeps
                // the other fields unchanged.
                viewStateLiveData.value = viewStateLiveData.value!!.copy(logout = Logout())
            }
            .addTo(compositeDisposable)
    }

    /**
     * Runs compositeDisposable.clear() on clear, which covers the map load subscription added in init.
     */
    override fun onCleared() {
        compositeDisposable.clear()
    }

}
