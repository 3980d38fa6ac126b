package app.core.task

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import apk.drivers.R
import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.task.Waypoint
import apk.drivers.task.TaskNotesFragmentMode

/** To the notes of a task's waypoint, in one of the notes screen's modes. */
class TaskToNotesDirections(
    private val task: Task,
    private val waypointId: Long,
    private val fragmentMode: TaskNotesFragmentMode
) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigate_to_notes

    override fun getArguments(): Bundle =
        bundleOf("task" to task, "waypointId" to waypointId, "fragmentMode" to fragmentMode)
}

/** To the in-app navigation towards a task's waypoint. */
class TaskToRouteDirections(private val task: Task, private val waypoint: Waypoint) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigate_to_route

    override fun getArguments(): Bundle = bundleOf("task" to task, "waypoint" to waypoint)
}
