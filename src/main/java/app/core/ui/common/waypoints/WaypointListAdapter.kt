/*
 * Renders one row per waypoint, reusing a recycled row when given, and turns taps on its notes,
 * navigate and complete buttons into WaypointEvents for the listener.
 */
package app.core.ui.common.waypoints

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import apk.drivers.R
import apk.drivers.domain.models.task.TaskState
import apk.drivers.domain.models.task.Waypoint
import app.core.task.WaypointAdapterListener
import common.ui.view.extensions.showIf

/**
 * A task's waypoints: address, planned arrival or visit time, and for a task still open the
 * waypoints not yet visited can be navigated to and completed; waypoints with notes can be peeked.
 */
class WaypointListAdapter(
    context: Context,
    waypoints: ArrayList<Waypoint>,
    private val taskState: TaskState,
    private val listener: WaypointAdapterListener
) : ArrayAdapter<Waypoint>(context, R.layout.waypoint_list_item, waypoints) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is rebound in full below, listeners included, so nothing from its
        // previous waypoint carries over.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.waypoint_list_item, parent, false)
        val waypoint = getItem(position)!!
        val address = waypoint.address.formatAddress()
        // A waypoint can be acted on only if it is not visited and the task is NEW or IN_PROGRESS;
        // for example, an unvisited waypoint of a COMPLETED task shows neither navigate nor
        // complete.
        val open = !waypoint.isCompleted && (taskState == TaskState.NEW || taskState == TaskState.IN_PROGRESS)
        view.findViewById<TextView>(R.id.waypoint_address).text = address
        // A visit time takes precedence over the planned arrival; with neither, the time text is
        // set to null and so cleared.
        view.findViewById<TextView>(R.id.waypoint_time).text = when (val visited = waypoint.visitedAt) {
            null -> waypoint.arrivalPlannedAt?.let { context.getString(R.string.waypoint_planned, DateFormat.format("MMM dd, HH:mm", it)) }
            else -> context.getString(R.string.waypoint_visited, DateFormat.format("MMM dd, HH:mm", visited))
        }
        view.findViewById<View>(R.id.waypoint_notes).apply {
            showIf(!waypoint.notes.isNullOrEmpty())
            // The listener is set even when the notes button is hidden, since a view set to GONE
            // gets no taps.
            setOnClickListener { listener.onEvent(WaypointEvent.Peek(waypoint.id)) }
        }
        view.findViewById<View>(R.id.waypoint_navigate).apply {
            showIf(open)
            setOnClickListener { listener.onEvent(WaypointEvent.Navigate(waypoint)) }
        }
        view.findViewById<View>(R.id.waypoint_complete).apply {
            showIf(open)
            // The formatted address goes along as the waypoint's name for the completion step.
            setOnClickListener { listener.onEvent(WaypointEvent.Complete(waypoint.id, waypoint.notes, address)) }
        }
        return view
    }
}
