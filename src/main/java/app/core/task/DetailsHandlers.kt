package app.core.task

import android.content.DialogInterface
import android.util.Log
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apk.drivers.domain.models.changetaskstatus.ChangeTaskStatusRequest
import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.task.TaskState
import apk.drivers.task.TaskDetailsFragment
import apk.drivers.task.TaskDetailsViewModel
import app.core.common.location.LocationData
import app.core.ui.common.waypoints.WaypointEvent
import app.core.util.ErrorUtils
import app.core.util.SimpleEvent
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

// Requests the task details screen makes (complete a waypoint, confirm the task, refresh) show
// their progress and failures in the view model's state; the task itself comes back through the
// cache the view model observes.

private fun TaskDetailsViewModel.update(change: (TaskDetailsViewModel.ViewState) -> TaskDetailsViewModel.ViewState) {
    state.value = change(state.value!!)
}

/** A request started: show the spinner. */
class CompleteWaypointStartHandler(private val viewModel: TaskDetailsViewModel) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) = viewModel.update { it.copy(isLoading = true) }
}

class CompleteWaypointSuccessHandler(private val viewModel: TaskDetailsViewModel) : Action {
    override fun run() = viewModel.update { it.copy(isLoading = false) }
}

/** No connection and other failures get different messages. */
class CompleteWaypointErrorHandler(private val viewModel: TaskDetailsViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) = viewModel.update {
        if (ErrorUtils.isNetworkError(throwable)) it.copy(isLoading = false, showOfflineNetworkRequestError = SimpleEvent())
        else it.copy(isLoading = false, showUnexpectedError = SimpleEvent())
    }
}

/** Confirms a NEW task: it becomes IN_PROGRESS. */
class ConfirmTaskClickListener(private val fragment: TaskDetailsFragment, private val task: Task) : View.OnClickListener {
    override fun onClick(view: View?) {
        val viewModel = fragment.viewModel
        viewModel.changeTaskStatusUseCase(task.id, ChangeTaskStatusRequest(TaskState.IN_PROGRESS))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(CompleteWaypointStartHandler(viewModel))
            .subscribe(CompleteWaypointSuccessHandler(viewModel), CompleteWaypointErrorHandler(viewModel))
            .addTo(viewModel.locationDisposables)
    }
}

/** Pull to refresh: the task is fetched again from the server. */
class RefreshListener(private val fragment: TaskDetailsFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        val viewModel = fragment.viewModel
        viewModel.getTaskByIdUseCase.taskRepository.refreshTask(fragment.requireArguments().getLong("taskId"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(CompleteWaypointStartHandler(viewModel))
            .subscribe(CompleteWaypointSuccessHandler(viewModel), CompleteWaypointErrorHandler(viewModel))
            .addTo(viewModel.locationDisposables)
    }
}

class LocationObserver(private val viewModel: TaskDetailsViewModel) : Consumer<LocationData> {
    override fun accept(location: LocationData) = viewModel.update { it.copy(currentLocation = location) }
}

/** Without a location the map just shows no driver marker. */
object LocationErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.w("TaskDetails", "no location", throwable)
    }
}

object DialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}

/** The arrival at a waypoint was confirmed in the dialog. */
class WaypointConfirmListener(
    private val fragment: TaskDetailsFragment,
    private val task: Task,
    private val event: WaypointEvent.Complete
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = fragment.completeWaypoint(task.id, event.waypointId)
}

/** A tap in the waypoint list. */
class WaypointAdapterListener(private val fragment: TaskDetailsFragment, private val task: Task) {
    fun onEvent(event: WaypointEvent) {
        fragment.handleTaskEvent(event, task)
    }
}

/** The map header is moved by scrolling the content only, not by dragging the map. */
class AppBarDragCallback : AppBarLayout.Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout): Boolean = false
}
