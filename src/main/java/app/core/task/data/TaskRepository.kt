package app.core.task.data

import androidx.room.InvalidationTracker
import apk.drivers.cache.db.OnTrackDatabase
import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.task.TaskState
import apk.drivers.domain.models.taskview.TaskView
import apk.drivers.remote.models.taskview.TaskViewModel
import apk.drivers.remote.services.OnTrackApi
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.repository.data.task.request.PageDescriptor
import apk.drivers.repository.data.task.request.TaskCollectionParams
import app.core.cache.preference.CachePrefs
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Tasks from the server, kept in the device cache. Readers observe the cache: they get what it
 * holds and then every change, so a fetch that saves new data reaches every open screen.
 */
class TaskRepository(
    private val api: OnTrackApi,
    private val database: OnTrackDatabase,
    private val cachePrefs: CachePrefs,
    private val preferences: ApplicationPreferences
) {

    /** The driver's open tasks as cached (empty until the first fetch), then on every change. */
    fun observeTaskViews(): Observable<List<TaskView>> =
        observe(TASK_VIEW_TABLES) { database.taskDao().getTaskViews().map { it.toDomain() } }
            .distinctUntilChanged()

    /** The cached task, or null. */
    fun getCachedTask(taskId: Long): Task? = database.taskWithRouteDao().getTaskWithRoute(taskId)?.toDomain()

    /**
     * The task as cached, then on every change, while it is fetched again from the server. A
     * failed fetch is passed on only when nothing is cached to show.
     */
    fun getTaskById(taskId: Long): Observable<Task> = Observable.merge(
        observe(TASK_TABLES) { listOfNotNull(getCachedTask(taskId)) }
            .filter { it.isNotEmpty() }
            .map { it.first() }
            .distinctUntilChanged(),
        refreshTask(taskId)
            .onErrorResumeNext { error ->
                if (getCachedTask(taskId) == null) Completable.error(error) else Completable.complete()
            }
            .toObservable()
    )

    /** Fetches the task from the server into the cache. */
    fun refreshTask(taskId: Long): Completable =
        api.getTaskModelById(taskId)
            .map { it.toEntity().toCached() }
            .doOnSuccess { database.taskWithRouteDao().insertTaskWithRoute(it) }
            .ignoreElement()

    /**
     * Fetches the open tasks from [page] on (following the server's next-page token) and replaces
     * the cached list; the first task (the one shown on the map) is fetched whole as well.
     */
    fun fetchTaskViews(page: Int): Completable =
        fetchPages(page).flatMapCompletable { models ->
            val taskViews = models.map { it.toEntity().toCached() }
            val mapTask = taskViews.map { it.toDomain() }.sortedWith(TaskView.COMPARATOR).firstOrNull()
            (mapTask?.let { refreshTask(it.id) } ?: Completable.complete()).andThen(Completable.fromAction {
                cachePrefs.tasksCacheTime = System.currentTimeMillis()
                database.taskDao().replaceTaskViews(taskViews)
            })
        }

    private fun fetchPages(page: Int): Single<List<TaskViewModel>> =
        api.getTaskViewList(
            TaskCollectionParams(
                OPEN_STATES,
                listOf(preferences.driverId).filter { it >= 0 },
                PageDescriptor(page, PAGE_SIZE)
            )
        ).flatMap { collection ->
            val next = collection.token
            if (next == null || next <= page) Single.just(collection.items)
            else fetchPages(next).map { collection.items + it }
        }

    /** [query]'s result now and again each time one of [tables] changes. */
    private fun <T : Any> observe(tables: Array<String>, query: () -> T): Observable<T> =
        Observable.create { emitter ->
            val observer = object : InvalidationTracker.Observer(tables) {
                override fun onInvalidated(tables: Set<String>) {
                    if (!emitter.isDisposed) emitter.onNext(query())
                }
            }
            database.invalidationTracker.addObserver(observer)
            emitter.setCancellable { database.invalidationTracker.removeObserver(observer) }
            emitter.onNext(query())
        }

    private companion object {
        val OPEN_STATES = listOf(TaskState.NEW, TaskState.IN_PROGRESS)
        const val PAGE_SIZE = 50
        val TASK_TABLES = arrayOf("task", "route", "leg")
        val TASK_VIEW_TABLES = arrayOf("task_view", "task_view_waypoint", "task", "route", "leg")
    }
}
