package app.core.presentation.view.tasks.adapter

import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.taskview.TaskView
import app.core.util.marker.MarkerState

/** A row of the task list: the first task on a map card (Google or HERE), the others plain. */
sealed class MapItems {
    abstract val taskView: TaskView

    data class GoogleItem(override val taskView: TaskView, val task: Task, val config: MarkerState?) : MapItems()
    data class HereItem(override val taskView: TaskView, val task: Task, val config: MarkerState?) : MapItems()
    data class SimpleItem(override val taskView: TaskView) : MapItems()
}
