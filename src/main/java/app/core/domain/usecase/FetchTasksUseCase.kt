package app.core.domain.usecase

import app.core.task.data.TaskRepository
import io.reactivex.Completable

/**
 * Fetches the driver's open tasks from the server into the device cache, from page [page] on.
 */
class FetchTasksUseCase(private val taskRepository: TaskRepository) {

    fun execute(page: Int): Completable = taskRepository.fetchTaskViews(page)

    fun fetchAndSave(page: Int): Completable = execute(page)
}
