/*
 * Holds the notes screen state as one immutable ViewState in LiveData, and each action passed to
 * handleAction replaces it with a copy. A loaded task is turned into arrival, distance, duration,
 * notes and address through the overview use case. Every other action only sets flags or fresh
 * SimpleEvent signals for the observer to react to. WsNotesSeen is the only action that reaches
 * outside the state: it posts to the bus before asking for the fragment to close. Every branch
 * reads the current value with !!, which relies on state having started from ViewState().
 */
package apk.drivers.task

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import apk.drivers.domain.models.task.Task
import app.core.bus.RxBus
import app.core.presentation.task.overview.ProvideTaskOverviewUseCase
import app.core.util.SimpleEvent
import app.core.task.usecase.CompleteWaypointUseCase
import io.reactivex.disposables.CompositeDisposable
import java.util.Date

class TaskNotesViewModel(
    private val completeWaypointUseCase: CompleteWaypointUseCase,
    private val provideTaskOverviewUseCase: ProvideTaskOverviewUseCase,
    private val rxBus: RxBus
) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * Starts from a default ViewState, so isLoading stays true until TaskLoadSuccess, ShowNotes or
     * ShowError arrives.
     */
    val state = MutableLiveData<ViewState>(ViewState())

    /**
     * Each one-off signal is stored as a new SimpleEvent(). Fields left out of a copy keep their old
     * value, so an earlier SimpleEvent stays in state until it is replaced.
     */
    data class ViewState(
        val isLoading: Boolean = true,
        val showError: SimpleEvent? = null,
        val title: String = "",
        val arrival: Date? = null,
        val distance: Long? = null,
        val duration: Long? = null,
        val notes: String = "",
        val address: String = "",
        val closeFragment: SimpleEvent? = null,
        val completeWaypoint: SimpleEvent? = null,
        val showTaskCompletion: SimpleEvent? = null,
        val closeAllFragmentsOnNavBack: Boolean = false
    )

    override fun onCleared() {
        disposables.dispose()
    }

    /**
     * Must be called on the main thread, since assigning state.value uses LiveData's setValue.
     * Each branch copies the current state, so fields the branch does not name keep their values.
     */
    fun handleAction(action: Action) {
        when (action) {
            is Action.TaskLoadSuccess -> {
                // The overview is computed from both the task and waypointId, while the title is
                // taken straight from the task.
                val overview = provideTaskOverviewUseCase.execute(action.task, action.waypointId)

                state.value = state.value!!.copy(
                    isLoading = false,
                    title = action.task.title,
                    arrival = overview.arrival,
                    distance = overview.distance,
                    duration = overview.duration,
                    notes = overview.notes,
                    address = overview.address
                )
            }
            is Action.CloseFragment -> {
                state.value = state.value!!.copy(closeFragment = SimpleEvent())
            }
            is Action.ShowTaskCompletion -> {
                state.value = state.value!!.copy(showTaskCompletion = SimpleEvent())
            }
            is Action.CompleteWaypoint -> {
                state.value = state.value!!.copy(completeWaypoint = SimpleEvent())
            }
            is Action.WsNotesSeen -> {
                // The bus event is posted before the close signal is set, so listeners get it
                // whatever the screen does with closeFragment.
                rxBus.wsNotesSeenEvent(true)
                state.value = state.value!!.copy(closeFragment = SimpleEvent())
            }
            is Action.CloseAllFragmentsOnNavBack -> {
                // No branch sets closeAllFragmentsOnNavBack back to false, so once set to true it
                // carries into every later copy.
                state.value = state.value!!.copy(
                    showTaskCompletion = SimpleEvent(),
                    closeAllFragmentsOnNavBack = true
                )
            }
            is Action.ShowNotes -> {
                // ShowNotes ends loading and sends the same close signal as CloseFragment.
                state.value = state.value!!.copy(isLoading = false, closeFragment = SimpleEvent())
            }
            is Action.ShowError -> {
                state.value = state.value!!.copy(isLoading = false, showError = SimpleEvent())
            }
        }
    }

    /**
     * Inputs to handleAction. Only TaskLoadSuccess carries data; the other actions are singletons.
     */
    sealed class Action {
        data class TaskLoadSuccess(
            val task: Task,
            val waypointId: Long
        ) : Action()

        object ShowNotes : Action()
        object ShowError : Action()
        object CloseFragment : Action()
        object ShowTaskCompletion : Action()
        object CompleteWaypoint : Action()
        object WsNotesSeen : Action()
        object CloseAllFragmentsOnNavBack : Action()
    }
}
