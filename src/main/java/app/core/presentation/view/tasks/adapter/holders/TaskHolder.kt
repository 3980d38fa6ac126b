/*
 * Binds one task row's text views from a TaskView. Both the whole row and its button call the same
 * click callback with that TaskView. Map card holders extend this class and add their map after
 * this bind.
 */
package app.core.presentation.view.tasks.adapter.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.R
import apk.drivers.domain.models.taskview.TaskView
import app.core.ui.common.format.DurationFormatter
import com.google.android.material.chip.Chip
import common.ui.view.extensions.showIf
import common.ui.view.extensions.toArrivalMessage
import common.ui.view.extensions.toStringRes

/** A task row: title, arrival, state, distance and driving time. */
open class TaskHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(taskView: TaskView, taskClick: (TaskView) -> Unit) {
        val context = itemView.context
        itemView.findViewById<TextView>(R.id.task_list_item_title).text = taskView.title
        itemView.findViewById<TextView>(R.id.task_list_item_time_arrival).apply {
            val arrival = taskView.arrivalDateTime
            // With no arrival time the line is hidden and its text cleared.
            showIf(arrival != null)
            text = arrival?.let { context.toArrivalMessage(it) }
        }
        itemView.findViewById<Chip>(R.id.task_list_item_state).text = context.toStringRes(taskView.state)
        itemView.findViewById<TextView>(R.id.task_list_item_distance).text =
            String.format("%skm", taskView.route?.distance?.div(1_000) ?: 0L)
        itemView.findViewById<TextView>(R.id.task_list_item_duration).text =
            DurationFormatter.format(taskView.route?.duration)
        itemView.setOnClickListener { taskClick(taskView) }
        itemView.findViewById<View>(R.id.task_list_item_button).setOnClickListener { taskClick(taskView) }
    }
}
