/*
 * Applies each task-details view state. The spinner follows the loading flag, and a present task
 * is redrawn with a marker at the current location. Each error event shows its snackbar once,
 * since getContentIfNotHandled hands out an event's content a single time.
 */
package app.core.task

import android.view.View
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apk.drivers.R
import apk.drivers.task.TaskDetailsFragment
import apk.drivers.task.TaskDetailsViewModel
import app.core.util.marker.MarkerState

/** Shows the task details' state: the task, the spinner and messages. */
class HeaderStateObserver(private val fragment: TaskDetailsFragment, private val view: View) :
    Observer<TaskDetailsViewModel.ViewState> {

    override fun onChanged(state: TaskDetailsViewModel.ViewState) {
        view.findViewById<SwipeRefreshLayout>(R.id.task_details_sr_layout).isRefreshing = state.isLoading
        state.task?.let { fragment.populateTaskDetails(view, it, MarkerState(state.currentLocation)) }
        state.showOfflineNetworkRequestError?.getContentIfNotHandled()?.let { fragment.showSnackbar(R.string.check_connection) }
        state.showUnexpectedError?.getContentIfNotHandled()?.let { fragment.showSnackbar(R.string.unexpected_server_error) }
    }
}
