/*
 * Small view and context helpers shared by screens: visibility by condition, dates and task states
 * as display text, and a single color for pull-to-refresh.
 */
package common.ui.view.extensions

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apk.drivers.R
import apk.drivers.domain.models.task.TaskState
import java.util.Date

/**
 * Hidden means GONE, so the view also gives up its space in the layout.
 */
fun View.showIf(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/** "Arrival Dec 17, 10:15" */
fun Context.toArrivalMessage(date: Date): CharSequence =
    getString(R.string.arrival, DateFormat.format("MMM dd, HH:mm", date))

/** The state's name as shown on a task. */
fun Context.toStringRes(state: TaskState): CharSequence = getString(
    when (state) {
        // The when must cover every TaskState, so adding a state will not compile until that state
        // gets a string.
        TaskState.NEW -> R.string.task_state_new
        TaskState.IN_PROGRESS -> R.string.task_state_in_progress
        TaskState.COMPLETED -> R.string.task_state_completed
        TaskState.CANCELED -> R.string.task_state_canceled
    }
)

/**
 * The refresh spinner uses only this one color.
 */
fun SwipeRefreshLayout.applyColorScheme(@ColorRes color: Int) {
    setColorSchemeColors(ContextCompat.getColor(context, color))
}
