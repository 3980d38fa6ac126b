package app.core.task.usecase

import apk.drivers.data.models.changetaskstatus.ChangeTaskStatusRequestEntity
import apk.drivers.domain.models.changetaskstatus.ChangeTaskStatusRequest
import apk.drivers.remote.services.OnTrackApi
import app.core.domain.usecase.FetchTasksUseCase
import app.core.task.data.TaskRepository
import io.reactivex.Completable

/**
 * Moves a task to another state on the server, then refreshes the cached task and task list.
 */
class ChangeTaskStatusUseCase(
    private val api: OnTrackApi,
    private val taskRepository: TaskRepository,
    private val fetchTasksUseCase: FetchTasksUseCase
) {

    operator fun invoke(taskId: Long, request: ChangeTaskStatusRequest): Completable =
        api.changeTaskState(taskId, ChangeTaskStatusRequestEntity(request.state))
            .andThen(taskRepository.refreshTask(taskId).onErrorComplete())
            .andThen(fetchTasksUseCase.fetchAndSave(0).onErrorComplete())
}
