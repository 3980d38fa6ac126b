/*
 * Backs a task list screen. Construction starts two subscriptions: one that tracks network
 * connectivity and one that loads tasks. Both do their work on the io scheduler and deliver on the
 * main thread. Every result passes through handleEvent, which replaces viewState with a copy of
 * the current ViewState with only the relevant fields changed. Network, task and pull-to-refresh
 * subscriptions sit in separate containers, so one group can be cleared without cancelling the
 * others.
 */
package apk.drivers.view.task.list

import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.taskview.TaskView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.core.util.Event
import app.core.util.SimpleEvent
import app.core.common.location.LocationData
import app.core.common.location.ObserveLocationUseCase
import app.core.network.connectivity.NetworkConnectivity
import app.core.domain.usecase.FetchTasksUseCase
import core.shared.tasks.list.usecase.GetTasksUseCase
import core.shared.utils.isNetworkError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class TaskListViewModel(
    private val getTasksUseCase: GetTasksUseCase,
    private val crashlytics: FirebaseCrashlytics,
    private val networkConnectivity: NetworkConnectivity,
    val observeLocationUseCase: ObserveLocationUseCase,
    val fetchTasksUseCase: FetchTasksUseCase,
) : ViewModel() {

    /**
     * Splits the received list so the first task is shown apart from the rest; a list of [a, b, c]
     * becomes MultipleItems(a, [b, c]).
     */
    sealed class TaskItems {
        data class SingleItem(val task: TaskView) : TaskItems()
        data class MultipleItems(val mapTask: TaskView, val otherTasks: List<TaskView>) : TaskItems()
        object Empty : TaskItems()
    }

    /**
     * One-shot actions are held as Event or SimpleEvent values, so the view acts on them once even
     * though LiveData re-emits the whole state.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val openTaskDetails: Event<TaskView>? = null,
        val mapTask: Task? = null,
        val taskList: List<TaskView> = emptyList(),
        val tasks: TaskItems = TaskItems.Empty,
        val showUnexpectedError: SimpleEvent? = null,
        val showOfflineNetworkRequestError: SimpleEvent? = null,
        val isNetworkAvailable: Boolean = true,
        val currentLocation: LocationData? = null,
    )

    /**
     * The inputs handleEvent turns into state changes, whether they come from the view or from the
     * subscriptions in fetch.
     */
    sealed class ViewEvent {
        data class TappedTask(val task: TaskView) : ViewEvent()
        data class ReceivedTasks(val tasks: List<TaskView>, val mapTask: Task?) : ViewEvent()
        object Loading : ViewEvent()
        object LoadingFinished : ViewEvent()
        data class ReceivedError(val throwable: Throwable?) : ViewEvent()
        data class ReceivedCurrentLocation(val currentLocation: LocationData) : ViewEvent()
    }

    /**
     * Kept apart from taskDisposables so that clearing a pending task request leaves connectivity
     * observation running.
     */
    private val networkDisposables = CompositeDisposable()
    private val taskDisposables = CompositeDisposable()

    val locationDisposables = CompositeDisposable()

    /** Pull-to-refresh requests, which outlive the view. */
    val disposables = CompositeDisposable()

    /**
     * Starts with a default ViewState so the value!! reads in handleEvent have a state to copy.
     */
    val viewState = MutableLiveData(ViewState())

    init {
        fetch()
    }

    override fun onCleared() {
        networkDisposables.clear()
        taskDisposables.clear()
        disposables.clear()
    }

    /**
     * Sets Loading from doOnSubscribe before any result arrives; the success and error handlers
     * both reset isLoading.
     */
    private fun fetch() {
        networkConnectivity.observe()
            .map { connectivity -> connectivity.isConnected }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { isNetworkAvailable ->
                    viewState.value = viewState.value!!.copy(isNetworkAvailable = isNetworkAvailable)
                },
                { throwable ->
                    crashlytics.recordException(throwable)
                }
            )
            .addTo(networkDisposables)

        // Drop any task request still running before starting a new one
        taskDisposables.clear()

        // Each result is destructured into the task list and the optional map task, then forwarded
        // as ReceivedTasks.
        getTasksUseCase()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { handleEvent(ViewEvent.Loading) }
            .subscribe(
                { (tasks, mapTask) ->
                    handleEvent(ViewEvent.ReceivedTasks(tasks, mapTask))
                },
                { throwable ->
                    handleEvent(ViewEvent.ReceivedError(throwable))
                }
            )
            .addTo(taskDisposables)
    }

    /**
     * Reads the current state and replaces it with a copy each time. Because of that, fields an
     * event does not touch, such as isNetworkAvailable or currentLocation, carry over.
     */
    fun handleEvent(viewEvent: ViewEvent) {
        // For ReceivedError, network failures raise the offline event and anything else raises the
        // unexpected-error event. Both clear isLoading.
        when (viewEvent) {
            is ViewEvent.TappedTask -> viewState.value = viewState.value!!.copy(openTaskDetails = Event(viewEvent.task))
            is ViewEvent.ReceivedTasks -> viewState.value = viewState.value!!.copy(
                isLoading = false,
                mapTask = viewEvent.mapTask,
                taskList = viewEvent.tasks,
                tasks = if (viewEvent.tasks.size == 1) {
                    // Exactly one task, for example [a], gives SingleItem(a).
                    TaskItems.SingleItem(viewEvent.tasks.first())
                } else if (viewEvent.tasks.size > 1) {
                    // Two or more tasks put the first as mapTask and the remainder, in order, as
                    // otherTasks.
                    TaskItems.MultipleItems(viewEvent.tasks.first(), viewEvent.tasks.drop(1))
                } else {
                    // An empty list resets tasks to Empty while taskList becomes the empty list.
                    TaskItems.Empty
                }
            )
            is ViewEvent.ReceivedError -> viewState.value = if (viewEvent.throwable.isNetworkError()) viewState.value!!.copy(
                isLoading = false,
                showOfflineNetworkRequestError = SimpleEvent()
            ) else viewState.value!!.copy(isLoading = false, showUnexpectedError = SimpleEvent())
            is ViewEvent.Loading -> viewState.value = viewState.value!!.copy(isLoading = true)
            is ViewEvent.LoadingFinished -> viewState.value = viewState.value!!.copy(isLoading = false)
            is ViewEvent.ReceivedCurrentLocation -> viewState.value = viewState.value!!.copy(currentLocation = viewEvent.currentLocation)
        }
    }

    /**
     * Wraps the tap in an Event so the screen opens the task details once, not again on every
     * state emission.
     */
    fun onTaskTapped(task: TaskView) {
        handleEvent(ViewEvent.TappedTask(task))
    }
}
