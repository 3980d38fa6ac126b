package app.core.ui.common.waypoints

import apk.drivers.domain.models.task.Waypoint

/** What the driver asked for on a waypoint row. */
sealed class WaypointEvent {
    data class Navigate(val waypoint: Waypoint) : WaypointEvent()
    data class Complete(val waypointId: Long, val note: String?, val name: String) : WaypointEvent()
    data class Peek(val waypointId: Long) : WaypointEvent()
}
