/*
 * Holds the UI state for one task's detail screen as a LiveData of an immutable ViewState. init
 * starts two streams: loading the task chosen by the "taskId" saved-state argument, and watching
 * network connectivity. Each emission becomes a ViewEvent that the companion reduce turns into a
 * new ViewState, copying the current one and changing only a few fields. logNavigationStarted
 * fires a metrics call whose failure is dropped.
 */
package apk.drivers.task

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import apk.drivers.domain.models.task.Task
import apk.drivers.repository.data.task.request.NavigationStartedRequest
import app.core.util.SimpleEvent
import app.core.common.location.LocationData
import app.core.common.location.ObserveLocationUseCase
import app.core.metrics.repository.MetricsRepository
import app.core.network.connectivity.NetworkConnectivity
import app.core.task.usecase.ChangeTaskStatusUseCase
import app.core.task.usecase.CompleteWaypointUseCase
import app.core.domain.usecase.FetchTasksUseCase
import app.core.task.usecase.GetTaskByIdUseCase
import app.core.util.ErrorUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class TaskDetailsViewModel(
    savedStateHandle: SavedStateHandle,
    val getTaskByIdUseCase: GetTaskByIdUseCase,
    val completeWaypointUseCase: CompleteWaypointUseCase,
    val changeTaskStatusUseCase: ChangeTaskStatusUseCase,
    private val metricsRepository: MetricsRepository,
    private val crashlytics: FirebaseCrashlytics,
    private val networkConnectivity: NetworkConnectivity,
    val observeLocationUseCase: ObserveLocationUseCase,
    private val fetchTasksUseCase: FetchTasksUseCase
) : ViewModel() {
    /**
     * Read first inside init. A missing or non-Long "taskId" therefore throws while the ViewModel
     * is being constructed.
     */
    private val taskId: Long by lazy(SavedStateArgument(savedStateHandle, "taskId"))

    /**
     * Besides location work, this also holds the network subscription and the metrics calls, and
     * it is cleared in onCleared.
     */
    val locationDisposables = CompositeDisposable()
    private val taskDisposables = CompositeDisposable()
    val disposables = CompositeDisposable()

    /**
     * Starts with a default ViewState, so every value!! in reduce finds a non-null state.
     */
    val state = MutableLiveData(ViewState())

    init {
        setupTaskDetails(taskId)
        setupNetworkSubscription()
    }

    /**
     * Disposing the subscriptions stops their callbacks from calling reduce after the ViewModel is
     * gone.
     */
    override fun onCleared() {
        locationDisposables.clear()
        taskDisposables.clear()
    }

    private fun setupTaskDetails(taskId: Long) {
        // Clearing first drops any earlier task load, so a repeated call leaves only one load
        // subscribed.
        taskDisposables.clear()
        // doOnSubscribe sits downstream of subscribeOn, so LoadingStarted is reduced on the thread
        // that calls subscribe, before the io work begins. The result and any error are reduced on
        // the main thread.
        getTaskByIdUseCase.taskRepository.getTaskById(taskId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { reduce(this, ViewEvent.LoadingStarted) }
            .subscribe(
                { task -> reduce(this, ViewEvent.ReceivedTask(task)) },
                { throwable -> reduce(this, ViewEvent.ReceivedError(throwable)) }
            ).addTo(taskDisposables)
    }

    /**
     * Observes network connectivity. Unrecognised states only clear
     * loading. An error ends the stream with no state change.
     */
    private fun setupNetworkSubscription() {
        // isConnected is compared with STATE_IS_AVAILABLE and STATE_IS_LOST. For any other value
        // isNetworkAvailable keeps its last value.
        networkConnectivity.observe()
            .map { state ->
                when (state.isConnected) {
                    STATE_IS_AVAILABLE -> ViewEvent.ReceivedNetworkState(true)
                    STATE_IS_LOST -> ViewEvent.ReceivedNetworkState(false)
                    else -> ViewEvent.ReceivedUnknown
                }
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { reduce(this, it) },
                {}
            ).addTo(locationDisposables)
    }
    /**
     * Every input reduce accepts. Each case has its own branch, and several of them only end
     * loading.
     */
    sealed class ViewEvent {
        data class ReceivedTask(val task: Task) : ViewEvent()
        object ReceivedNothing : ViewEvent()
        data class ReceivedNetworkState(val isNetworkAvailable: Boolean) : ViewEvent()
        data class ReceivedCurrentLocation(val currentLocation: LocationData) : ViewEvent()
        object LoadingStarted : ViewEvent()
        object LoadingFinished : ViewEvent()
        data class ReceivedError(val throwable: Throwable) : ViewEvent()
        object ReceivedUnknown : ViewEvent()
    }

    companion object {
        /**
         * Must run on the main thread, because LiveData.setValue, and assigning value, throw
         * elsewhere. Example: state {isLoading=true, task=null} plus ReceivedTask(t) gives
         * {isLoading=false, task=t}, with all other fields copied unchanged.
         */
        private fun reduce(model: TaskDetailsViewModel, event: ViewEvent) {

            when (event) {
                is ViewEvent.ReceivedTask -> model.state.setValue(
                    model.state.value!!.copy(
                        isLoading = false,
                        task = event.task
                    )
                )

                is ViewEvent.ReceivedError -> {
                    val liveData = model.state
                    val current = liveData.value!!
                    // Network failures and other failures set different one-shot SimpleEvent fields. A
                    // new SimpleEvent is made each time, so a repeated error is shown again.
                    if (ErrorUtils.isNetworkError(event.throwable)) {
                        //OFFLINE
                        liveData.value = current.copy(isLoading = false, showOfflineNetworkRequestError = SimpleEvent())

                    } else {
                        //Unexpected error
                        liveData.value = current.copy(isLoading = false, showUnexpectedError = SimpleEvent())
                    }
                }

                is ViewEvent.ReceivedNetworkState -> model.state.setValue(
                    model.state.value!!.copy(
                        isNetworkAvailable = event.isNetworkAvailable
                    )
                )

                ViewEvent.LoadingStarted -> {
                    val current = model.state.value!!
                    model.state.value = current.copy(isLoading = true)
                }

                ViewEvent.LoadingFinished -> {
                    val current = model.state.value!!
                    model.state.value = current.copy(isLoading = false)
                }

                // Like LoadingFinished and ReceivedUnknown, this only clears isLoading and leaves
                // the task and error fields as they were.
                ViewEvent.ReceivedNothing -> {
                    val current = model.state.value!!
                    model.state.value = current.copy(isLoading = false)
                }

                is ViewEvent.ReceivedCurrentLocation -> model.state.setValue(
                    model.state.value!!.copy(
                        currentLocation = event.currentLocation
                    )
                )

                ViewEvent.ReceivedUnknown -> {
                    val current = model.state.value!!
                    model.state.value = current.copy(isLoading = false)
                }
            }
        }
    }

    /**
     * Returns the value under key if it is a Long. Otherwise it returns defaultValue cast to Long,
     * or throws IllegalArgumentException with the key as message when there is no default.
     * Example: "taskId" stored as the Int 5 fails as? Long, and with a null default it throws. A
     * non-Long default fails the final cast with ClassCastException.
     */
    private class SavedStateArgument(
        private val handle: SavedStateHandle,
        private val key: String,
        private val defaultValue: Any? = null
    ) : () -> Long {
        override fun invoke(): Long = ((handle.get<Any>(key) as? Long) ?: defaultValue ?: throw IllegalArgumentException(
            key
        )) as Long
    }

    /**
     * reduce always replaces this object with a copy and never mutates it. isNetworkAvailable
     * starts as true until the first connectivity report arrives.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val showError: SimpleEvent? = null,
        val isNetworkAvailable: Boolean = true,
        val task: Task? = null,
        val currentLocation: LocationData? = null,
        val showUnexpectedError: SimpleEvent? = null,
        val showOfflineNetworkRequestError: SimpleEvent? = null
    )
    /**
     * onErrorComplete turns any failure into completion, so the empty subscribe never gets an
     * error. Adding the call to locationDisposables lets onCleared dispose a call that is still
     * pending.
     */
    fun logNavigationStarted(taskId: Long, waypointId: Long) {
        metricsRepository.api.logNavigationStarted(taskId, waypointId, NavigationStartedRequest())
            .onErrorComplete()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
            .addTo(locationDisposables)
    }
}
