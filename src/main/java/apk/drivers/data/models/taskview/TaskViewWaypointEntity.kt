/*
 * Describes one waypoint in a task view, with its address and optional timing.
 */
package apk.drivers.data.models.taskview

import apk.drivers.data.models.task.AddressEntity
import apk.drivers.data.models.task.LatLongEntity
import java.util.Date

/**
 * Only id and address are non-null, while coordinate, both times and notes may be missing.
 */
data class TaskViewWaypointEntity(
    val id : Long,
    val coordinate : LatLongEntity?,
    val arrivalPlannedAt : Date?,
    val visitedAt : Date?,
    val address : AddressEntity,
    val notes : String?)
