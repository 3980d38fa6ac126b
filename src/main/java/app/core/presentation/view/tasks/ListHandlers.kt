package app.core.presentation.view.tasks

import android.util.Log
import apk.drivers.view.task.list.TaskListViewModel
import apk.drivers.view.task.list.TaskListViewModel.ViewEvent
import app.core.common.location.LocationData
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/** A pull to refresh started. */
class LoadingStarted(private val viewModel: TaskListViewModel) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) = viewModel.handleEvent(ViewEvent.Loading)
}

/** A pull to refresh ended; the list itself follows the cache. */
class FetchTasksSuccess(private val viewModel: TaskListViewModel) : Action {
    override fun run() = viewModel.handleEvent(ViewEvent.LoadingFinished)
}

class TaskFetchError(private val viewModel: TaskListViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) = viewModel.handleEvent(ViewEvent.ReceivedError(throwable))
}

class LocationSuccess(private val viewModel: TaskListViewModel) : Consumer<LocationData> {
    override fun accept(location: LocationData) = viewModel.handleEvent(ViewEvent.ReceivedCurrentLocation(location))
}

/** Without a location the map just shows no driver marker. */
object LocationError : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.w("TaskList", "no location", throwable)
    }
}
