package app.core.presentation.task.overview

import apk.drivers.domain.models.task.Task
import java.util.Date

/**
 * What lies ahead up to one waypoint of a task: its planned arrival, the distance and driving
 * time of the legs not yet driven up to it, its notes and address. A waypoint the task does not
 * have gives the task's own arrival and notes.
 */
class ProvideTaskOverviewUseCase {

    data class TaskOverview(
        val arrival: Date?,
        val distance: Long?,
        val duration: Long?,
        val notes: String,
        val address: String
    ) {
        val arrivalDate: Date? get() = arrival
    }

    fun execute(task: Task, waypointId: Long): TaskOverview {
        val waypoint = task.waypoints.firstOrNull { it.id == waypointId }
            ?: return TaskOverview(task.arrivalDateTime, task.route.distance, task.route.duration, task.notes ?: "", "")
        val legs = task.route.legs.take(task.route.legs.indexOfFirst { it.end.id == waypointId } + 1)
            .filter { !it.end.isCompleted }
        return TaskOverview(
            waypoint.arrivalPlannedAt,
            legs.mapNotNull { it.distance }.takeIf { it.isNotEmpty() }?.sum(),
            legs.mapNotNull { it.duration }.takeIf { it.isNotEmpty() }?.sum(),
            waypoint.notes ?: "",
            waypoint.address.formatAddress()
        )
    }

    operator fun invoke(task: Task, waypointId: Long): TaskOverview = execute(task, waypointId)
}
