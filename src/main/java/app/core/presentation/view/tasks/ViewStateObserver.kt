/*
 * Applies each task-list view state to the fragment's views. The refresh spinner follows the
 * loading flag, and a non-empty task set forces the list visible. The tasks, the map task and a
 * marker for the current location go to the fragment's handleViewState. One-shot events (open a
 * task, the two error messages) are read through getContentIfNotHandled, so each acts once even
 * when the same state is delivered again.
 */
package app.core.presentation.view.tasks

import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apk.drivers.R
import apk.drivers.view.task.list.TaskListFragment
import apk.drivers.view.task.list.TaskListViewModel
import app.core.util.marker.MarkerState
import common.ui.view.extensions.showIf

/**
 * Shows the list's state: the spinner, the tasks (the list while there are any, the empty text
 * once loaded without any), messages, and opens a tapped task.
 */
class ViewStateObserver(private val fragment: TaskListFragment) : Observer<TaskListViewModel.ViewState> {

    override fun onChanged(state: TaskListViewModel.ViewState) {
        val view = fragment.requireView()
        view.findViewById<SwipeRefreshLayout>(R.id.task_list_content).isRefreshing = state.isLoading
        if (state.tasks != TaskListViewModel.TaskItems.Empty) {
            view.findViewById<View>(R.id.task_list).showIf(true)
            view.findViewById<View>(R.id.task_list_no_items).showIf(false)
        }
        // Skipped only while loading with no tasks yet. The rows and empty text then stay as they
        // were until tasks arrive or loading ends, after which an empty set is passed on too.
        if (!state.isLoading || state.tasks != TaskListViewModel.TaskItems.Empty) {
            TaskListFragment.handleViewState(fragment, state.tasks, state.mapTask, MarkerState(state.currentLocation))
        }
        state.openTaskDetails?.getContentIfNotHandled()?.let { task ->
            fragment.findNavController().navigate(
                R.id.action_navigate_to_task_details,
                bundleOf("taskId" to task.id, "taskTitle" to task.title)
            )
        }
        state.showUnexpectedError?.getContentIfNotHandled()?.let {
            TaskListFragment.showMessage(fragment, R.string.unexpected_server_error)
        }
        state.showOfflineNetworkRequestError?.getContentIfNotHandled()?.let {
            TaskListFragment.showMessage(fragment, R.string.check_connection)
        }
    }
}
