package app.core.task.usecase

import apk.drivers.domain.models.waypointcomplete.WaypointCompleteRequest
import apk.drivers.remote.services.OnTrackApi
import app.core.domain.usecase.FetchTasksUseCase
import app.core.task.data.TaskRepository
import app.core.task.data.toEntity
import io.reactivex.Completable

/**
 * Records the visit of a waypoint on the server, then refreshes the cached task and task list (a
 * failed refresh does not undo the recorded visit).
 */
class CompleteWaypointUseCase(
    private val api: OnTrackApi,
    private val taskRepository: TaskRepository,
    private val fetchTasksUseCase: FetchTasksUseCase
) {

    operator fun invoke(taskId: Long, waypointId: Long, request: WaypointCompleteRequest): Completable =
        api.completeWaypoint(taskId, waypointId, request.toEntity())
            .andThen(taskRepository.refreshTask(taskId).onErrorComplete())
            .andThen(fetchTasksUseCase.fetchAndSave(0).onErrorComplete())
}
