/*
 * Builds the offline-maps download screen state from three streams: the converted offline map
 * list, map update states from the map utilities bus, and network connectivity. Each stream is
 * read on the io scheduler, and its results are delivered on the main thread. The results are
 * wrapped as Action values and funnelled through handleAction, the single place where the
 * immutable ViewState in viewState is replaced by a modified copy. A pending update is written to
 * MapDownloadPrefs, so that a later instance's init resumes it instead of requesting new service
 * work. All subscriptions share one CompositeDisposable, which is disposed in onCleared.
 */
package apk.drivers.view.settings.maps.download

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import apk.drivers.domain.models.offlinemaps.MapDownloadItem
import apk.drivers.remote.usecase.NetworkType
import app.core.domain.offlinemaps.usecase.GetOfflineMapListUseCase
import app.core.maputils.update.MapListItem
import app.core.maputils.update.MapUpdateState
import app.core.map.utils.MapUtilsBus
import app.core.network.connectivity.NetworkConnectionResult
import app.core.network.connectivity.NetworkConnectivity
import app.core.ui.settings.maps.download.MapListConversionUseCase
import app.core.ui.settings.maps.download.prefs.MapDownloadPrefs
import app.core.ui.settings.maps.download.service.ServiceAction
import app.core.util.Event
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class MapsDownloadViewModel constructor(
    private val getOfflineMapListUseCase: GetOfflineMapListUseCase,
    private val mapListConversionUseCase: MapListConversionUseCase,
    private val mapUtilsBus: MapUtilsBus,
    private val networkConnectivity: NetworkConnectivity,
    private val crashlytics: FirebaseCrashlytics,
    private val downloadPrefs: MapDownloadPrefs
) : ViewModel() {

    /**
     * Collects the three init subscriptions so onCleared can dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Starts as a default ViewState and is only ever assigned copies, which is what the non-null
     * assertions in handleAction rely on.
     */
    var viewState = MutableLiveData(ViewState())

    init {
        // Errors from loading or converting the list are reported to crashlytics and produce no
        // state change.
        getOfflineMapListUseCase.execute()
            .map { mapListConversionUseCase.execute(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                handleAction(Action.MapDownloadItemsLoaded(it))
            }, { crashlytics.recordException(it) })
            .addTo(compositeDisposable)

        // Every update state published on the bus passes through the same handling as a pending
        // update resumed from prefs.
        mapUtilsBus.toMapUpdateObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleAction(Action.ReceivedMapUpdateState(it))
            }
            .addTo(compositeDisposable)

        // Errors from the connectivity stream are reported to crashlytics; isWiFiOn keeps its last
        // value.
        networkConnectivity.observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleAction(Action.DetermineMapDownloadable(it)) },
                { crashlytics.recordException(it) }
            ).addTo(compositeDisposable)

        // Resume a stored pending update, otherwise ask the service to check for updates
        // and fetch the map list
        if (downloadPrefs.hasPendingUpdate()) {
            // Passing through handleAction saves the pending value to prefs again and disables
            // clicks, just as a live Pending update does.
            handleAction(Action.ReceivedMapUpdateState(
                MapUpdateState.Pending(downloadPrefs.pendingUpdate())))
        } else {
            // Wrapped in an Event, so an observer can tell whether this list of service actions
            // has already been handled.
            handleAction(Action.StartService(listOf(
                ServiceAction("check_for_update"),
                ServiceAction("get_map_list"))))
        }
    }

    override fun onCleared() {
        // Stops all three streams so none can update viewState after the ViewModel is cleared.
        compositeDisposable.dispose()
    }

    /**
     * Represents the complete UI state at a moment in time.
     * @param mapListItems The current offline maps available to download.
     */
    data class ViewState(
        val mapUpdate: MapUpdateState? = null,
        val serviceActions: Event<List<ServiceAction>>? = null,

        val mapListItems: List<MapListItem> = emptyList(),
        val showDeleteConfirmation: Event<MapDownloadItem>? = null,
        val isWiFiOn: Boolean = true,
        val isClickEnabled: Boolean = true
    )

    /**
     * Every input to the screen is expressed as one of these cases, so state changes happen in one
     * place.
     */
    sealed class Action {
        data class ReceivedMapUpdateState(val state: MapUpdateState) : Action()
        data class StartService(val action: List<ServiceAction>) : Action()

        /**
         * Emitted when the offline maps list returned by [GetOfflineMapListUseCase] has been
         * populated.
         */
        data class MapDownloadItemsLoaded(val items: List<MapListItem>) : Action()

        data class DetermineMapDownloadable(val networkConnectionResult: NetworkConnectionResult) :
            Action()

        data class ShowMapDeleteConfirmation(val item: MapDownloadItem) : Action()
    }

    /**
     * Receive an action that may be generated from several sources.
     */
    fun handleAction(action: Action) {
        // Each branch replaces viewState with a copy, and changes only the fields that belong to
        // its action.
        when (action) {
            is Action.StartService -> viewState.value = viewState.value!!.copy(
                serviceActions = Event(action.action))
            is Action.MapDownloadItemsLoaded -> viewState.value = viewState.value!!.copy(
                mapListItems = action.items, isClickEnabled = true)
            is Action.ShowMapDeleteConfirmation -> viewState.value = viewState.value!!.copy(
                showDeleteConfirmation = Event(action.item))
            is Action.ReceivedMapUpdateState -> {
                when (action.state) {
                    is MapUpdateState.Pending -> {
                        // Persisting here lets a recreated ViewModel find the update through
                        // hasPendingUpdate in init.
                        downloadPrefs.savePendingUpdate(action.state.value)
                        // Clicks stay disabled until an Enabled(true) state arrives or a map list
                        // is loaded.
                        viewState.value = viewState.value!!.copy(isClickEnabled = false)
                    }
                    is MapUpdateState.Enabled ->
                        viewState.value = viewState.value!!.copy(
                            isClickEnabled = action.state.enabled)
                    else -> Unit
                }
                // Any state, including ones the inner when ignores, is recorded here, so a Pending
                // or Enabled state causes two successive assignments.
                viewState.value = viewState.value!!.copy(mapUpdate = action.state)
            }
            is Action.DetermineMapDownloadable -> {
                // Only a connected Wi-Fi network counts. For example, connected over another
                // network type gives false, and disconnected gives false. Before the first result,
                // the default stays true.
                val isWiFiOn = action.networkConnectionResult.isConnected &&
                        action.networkConnectionResult.networkType == NetworkType.WI_FI
                viewState.value = viewState.value!!.copy(isWiFiOn = isWiFiOn)
            }
        }
    }
}
