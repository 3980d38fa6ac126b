package core.shared.tasks.list.usecase

import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.taskview.TaskView
import app.core.cache.preference.CachePrefs
import app.core.domain.usecase.FetchTasksUseCase
import app.core.task.data.TaskRepository
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The task list as cached, ordered by arrival, with the first task whole (for the map), on every
 * change; the list is fetched from the server meanwhile. Before the first fetch an empty cache is
 * not shown, and a failed fetch is passed on only then.
 */
class GetTasksUseCase(
    private val taskRepository: TaskRepository,
    private val fetchTasksUseCase: FetchTasksUseCase,
    private val cachePrefs: CachePrefs
) {

    operator fun invoke(): Observable<Pair<List<TaskView>, Task?>> = Observable.merge(
        taskRepository.observeTaskViews()
            .filter { it.isNotEmpty() || cachePrefs.tasksCacheTime != 0L }
            .map { taskViews ->
                val sorted = taskViews.sortedWith(TaskView.COMPARATOR)
                Pair(sorted, sorted.firstOrNull()?.let { taskRepository.getCachedTask(it.id) })
            },
        fetchTasksUseCase.execute(0)
            .onErrorResumeNext { error ->
                if (cachePrefs.tasksCacheTime == 0L) Completable.error(error) else Completable.complete()
            }
            .toObservable()
    )
}
