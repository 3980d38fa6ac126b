/*
 * Holds one task's display data along with its waypoints and optional route. Equality, hashing and
 * COMPARATOR all use the derived arrivalDateTime rather than the raw arrivalDatetime field. So a
 * view with no arrival of its own, whose first waypoint is planned at X, equals a view whose own
 * arrival is X, as long as the other fields match.
 */
package apk.drivers.domain.models.taskview

import apk.drivers.domain.models.task.RouteAttributes
import apk.drivers.domain.models.task.TaskState

import java.util.Comparator
import java.util.Date
import java.util.Objects

data class TaskView(
    val id: Long,
    val title: String,
    val arrivalDatetime: Date?,
    val eta: Date?,
    val lateness: Long?,
    val state: TaskState,
    val waypoints: List<TaskViewWaypoint> = emptyList(),
    val route: RouteAttributes?,
) {
    // Falls back to the planned arrival of the first waypoint when the task has no own arrival time
    val arrivalDateTime: Date?
        get() = arrivalDatetime ?: waypoints.firstOrNull()?.arrivalPlannedAt

    /**
     * Null and non-TaskView arguments reach Any.equals, which compares identity and so returns
     * false.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return super.equals(other)
        if (other !is TaskView) return super.equals(other)
        return id == other.id &&
                title == other.title &&
                arrivalDateTime == other.arrivalDateTime &&
                eta == other.eta &&
                lateness == other.lateness &&
                state == other.state &&
                waypoints == other.waypoints &&
                route == other.route
    }

    companion object {
        // Orders by arrival time; tasks without one come last
        val COMPARATOR: Comparator<TaskView> = object : Comparator<TaskView> {
            override fun compare(b1: TaskView, b2: TaskView): Int {
                // For example, arrivals 9:00, none and 8:00 sort to 8:00, 9:00, none, and two
                // missing arrivals tie.
                return if (b1.arrivalDateTime == null && b2.arrivalDateTime == null) 0
                else if (b1.arrivalDateTime == null) 1
                else if (b2.arrivalDateTime == null) -1
                else b1.arrivalDateTime!!.compareTo(b2.arrivalDateTime!!)
            }
        }
    }

    /**
     * Hashes the same values that equals compares, so equal views produce equal hashes.
     */
    override fun hashCode(): Int {
        return Objects.hash(id, title, arrivalDateTime, eta, lateness, state, waypoints, route)
    }
}
