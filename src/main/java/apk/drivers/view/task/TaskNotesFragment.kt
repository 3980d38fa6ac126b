/*
 * Shows a task's notes, arrival, distance, estimated duration and loading state, and chooses what
 * the OK button does from the mode passed in the arguments. The task, the waypoint id and the mode
 * come from fragment arguments. Once the view exists, the view model is asked to load the task,
 * and bindState renders every ViewState it emits. One-off fields in that state trigger actions:
 * popping back, a waypoint confirmation dialog that leads on to task completion, navigation to the
 * signature screen with the formatted details, or an error snackbar.
 */
package apk.drivers.view.task

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import apk.drivers.R
import apk.drivers.domain.models.task.Task
import apk.drivers.task.TaskNotesFragmentMode
import apk.drivers.task.TaskNotesViewModel
import app.core.ui.BaseFragment
import app.core.ui.common.format.DurationFormatter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.util.Date

class TaskNotesFragment : BaseFragment() {

    override val layoutId = R.layout.task_notes_fragment
    /**
     * Read lazily from the arguments. If the value is missing or is not a Task, requireNotNull
     * throws IllegalArgumentException with the key name as its message. The first read happens in
     * the load action at the end of onViewCreated.
     */
    private val task: Task by lazy {
        requireNotNull(arguments?.get("task") as? Task) { "task" }
    }
    /**
     * A boxed Long is required here. Any other numeric type stored in the bundle fails the cast
     * and throws in the same way.
     */
    private val waypointId: Long by lazy {
        requireNotNull(arguments?.get("waypointId") as? Long) { "waypointId" }
    }
    /**
     * This is read only when OK is tapped, so a missing mode shows up at that click rather than
     * when the view is created.
     */
    private val fragmentMode: TaskNotesFragmentMode by lazy {
        requireNotNull(arguments?.get("fragmentMode") as? TaskNotesFragmentMode) { "fragmentMode" }
    }
    private val viewModel: TaskNotesViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each emitted ViewState redraws every field and then runs any one-off actions it carries.
        viewModel.state.observe(viewLifecycleOwner) {
            bindState(this, it)
        }

        requireView().findViewById<ImageView>(R.id.iv_back_nav_from_tasks).setOnClickListener {
            navigateBack(this)
        }

        // The OK button's action depends on how this screen was opened
        requireView().findViewById<View>(R.id.layout_button_ok).setOnClickListener {
            when (fragmentMode) {
                TaskNotesFragmentMode.REQUEST_PEEK -> viewModel.handleAction(TaskNotesViewModel.Action.CloseFragment)
                TaskNotesFragmentMode.REQUEST_COMPLETE_TASK -> viewModel.handleAction(TaskNotesViewModel.Action.ShowTaskCompletion)
                TaskNotesFragmentMode.REQUEST_COMPLETE_WAYPOINT -> viewModel.handleAction(TaskNotesViewModel.Action.CompleteWaypoint)
                TaskNotesFragmentMode.REQUEST_COMPLETE_WAYPOINT_FROM_NAVIGATION -> viewModel.handleAction(TaskNotesViewModel.Action.WsNotesSeen)
                TaskNotesFragmentMode.REQUEST_COMPLETE_TASK_FROM_NAVIGATION -> viewModel.handleAction(TaskNotesViewModel.Action.CloseAllFragmentsOnNavBack)
            }
        }

        // This is issued on every view creation, so coming back to this screen asks the view model
        // to load the task again with the same arguments.
        viewModel.handleAction(TaskNotesViewModel.Action.TaskLoadSuccess(task, waypointId))
    }

    /**
     * A null date gives an empty string, and bindState treats that as the signal to hide the
     * arrival line.
     */
    private fun formatArrival(arrival: Date?): String {
        val ts = arrival?.let {
            resources.getString(
                R.string.arrival,
                DateFormat.format("MMM dd, HH:mm", it)
            )
        }
        return ts ?: ""
    }

    private fun formatDistance(distance: Long?): String {
        // Integer division truncates, so 1999 gives "1km" and 999 gives "0km". A null distance
        // also gives "0km", so the result is never blank and the distance text and icon stay
        // visible.
        val displayDistance = distance?.div(1000) ?: 0
        return "${displayDistance}km"
    }

    companion object {
        /**
         * Kept in the companion with the fragment passed in explicitly. It can still reach the
         * fragment's private members because they belong to the same enclosing class.
         */
        private fun bindState(fragment: TaskNotesFragment, state: TaskNotesViewModel.ViewState) {
            fragment.requireView().run {
                findViewById<TextView>(R.id.name).text = state.title

                val arrival = fragment.formatArrival(state.arrival)
                findViewById<TextView>(R.id.tv_arrival).apply {
                    text = arrival
                    visibility = if (arrival.isNotBlank()) View.VISIBLE else View.GONE
                }

                val distance = fragment.formatDistance(state.distance)
                findViewById<TextView>(R.id.tv_distance).apply {
                    text = distance
                    visibility = if (distance.isNotBlank()) View.VISIBLE else View.GONE
                }
                findViewById<ImageView>(R.id.iv_distance).apply {
                    visibility = if (distance.isNotBlank()) View.VISIBLE else View.GONE
                }

                val estimate = DurationFormatter.format(state.duration)
                findViewById<TextView>(R.id.tv_estimate).apply {
                    text = estimate
                    visibility = if (estimate.isNotBlank()) View.VISIBLE else View.GONE
                }
                findViewById<ImageView>(R.id.iv_time).apply {
                    visibility = if (estimate.isNotBlank()) View.VISIBLE else View.GONE
                }

                findViewById<TextView>(R.id.tv_notes).apply {
                    text = state.notes
                    visibility = if (state.notes.isNotBlank()) View.VISIBLE else View.GONE
                }

                // Each one-off field runs its action only when the field is present and consume()
                // returns non-null.
                state.closeFragment?.consume()?.let {
                    fragment.findNavController().popBackStack()
                }

                state.completeWaypoint?.consume()?.let {
                    // The dialog shows the waypoint address. OK moves on to task completion
                    // through the view model, and Cancel only dismisses the dialog.
                    val address = state.address
                    MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle(R.string.waypoint_confirmation_title)
                        .setMessage(address)
                        .setPositiveButton(R.string.ok) { _, _ ->
                            fragment.viewModel.handleAction(TaskNotesViewModel.Action.ShowTaskCompletion)
                        }
                        .setNegativeButton(R.string.cancel) { _, _ ->
                        }
                        .create()
                        .show()
                }

                state.showTaskCompletion?.consume()?.let {
                    // The arguments reuse the formatters behind the displayed fields, so the
                    // signature screen receives the same text this screen shows.
                    fragment.findNavController().navigate(
                        R.id.action_navigate_to_signature,
                        bundleOf(
                            "taskId" to fragment.task.id,
                            "taskTitle" to state.title,
                            "distance" to fragment.formatDistance(state.distance),
                            "time" to DurationFormatter.format(state.duration),
                            "arrival" to fragment.formatArrival(state.arrival),
                            "locationId" to fragment.waypointId,
                            "closeAllFragmentsOnNavBack" to state.closeAllFragmentsOnNavBack
                        ),
                        null
                    )
                }

                findViewById<View>(R.id.notes_loading).visibility =
                    if (state.isLoading) View.VISIBLE else View.GONE

                // Anchoring to the OK button places the snackbar above the button instead of
                // covering it.
                state.showError?.consume()?.let {
                    Snackbar.make(
                        findViewById(R.id.layout_button_ok),
                        fragment.getString(R.string.unexpected_server_error),
                        Snackbar.LENGTH_SHORT
                    ).apply {
                        anchorView = findViewById(R.id.layout_button_ok)
                    }.show()
                }
            }

        }

        /**
         * Used by the back arrow. It pops one destination directly, without going through the view
         * model.
         */
        private fun navigateBack(fragment: TaskNotesFragment) {
            fragment.findNavController().popBackStack()
        }
    }
}
