package shared.drivers.navigation

import apk.drivers.domain.models.task.Task
import apk.drivers.navigation.HereNavigationViewModel
import apk.drivers.task.TaskResponse
import io.reactivex.functions.Consumer

/**
 * The navigated task arrived: it becomes the view model's task and its navigation starts.
 */
class TaskLoadSuccess(private val viewModel: HereNavigationViewModel) : Consumer<Task> {
    override fun accept(task: Task) {
        viewModel.taskResult = TaskResponse.Success(task)
        viewModel.startTaskNavigation(task)
    }
}
