package apk.drivers.graph

import androidx.room.Room
import apk.drivers.cache.db.OnTrackDatabase
import apk.drivers.cache.preference.CachePrefsImpl
import app.core.attachment.domain.usecase.SendAttachmentsUseCase
import app.core.cache.preference.CachePrefs
import app.core.common.location.ObserveLocationUseCase
import app.core.domain.usecase.FetchTasksUseCase
import app.core.metrics.repository.MetricsRepository
import app.core.network.connectivity.NetworkConnectivity
import app.core.presentation.task.overview.ProvideTaskOverviewUseCase
import app.core.task.data.TaskRepository
import app.core.task.usecase.ChangeTaskStatusUseCase
import app.core.task.usecase.CompleteWaypointUseCase
import app.core.task.usecase.GetTaskByIdUseCase
import core.shared.tasks.list.usecase.GetTasksUseCase

/**
 * The task cache, the task data and use cases, and the location and connectivity sources the
 * task screens observe.
 */
object TaskModule : GraphModule {

    /**
     * Registers the task cache and data, the task use cases, metrics, and the location and
     * connectivity sources. The database and the cache prefs are registered here so that the
     * repository can get them by type. Several of the use cases depend on that single repository
     * instance.
     */
    override fun register(graph: AppGraph) = with(graph) {
        // The Room database in the file "ontrack.db", built on first use and then shared.
        provide(OnTrackDatabase::class.java) {
            Room.databaseBuilder(context, OnTrackDatabase::class.java, "ontrack.db").build()
        }
        provide(CachePrefs::class.java) { CachePrefsImpl() }
        // The repository's four arguments are looked up by type on its first get.
        provide(TaskRepository::class.java) { TaskRepository(get(), get(), get(), get()) }
        provide(FetchTasksUseCase::class.java) { FetchTasksUseCase(get()) }
        provide(GetTasksUseCase::class.java) { GetTasksUseCase(get(), get(), get()) }
        provide(GetTaskByIdUseCase::class.java) { GetTaskByIdUseCase(get()) }
        provide(CompleteWaypointUseCase::class.java) { CompleteWaypointUseCase(get(), get(), get()) }
        provide(ChangeTaskStatusUseCase::class.java) { ChangeTaskStatusUseCase(get(), get(), get()) }
        provide(SendAttachmentsUseCase::class.java) { SendAttachmentsUseCase(get()) }
        provide(MetricsRepository::class.java) { MetricsRepository(get()) }
        provide(ProvideTaskOverviewUseCase::class.java) { ProvideTaskOverviewUseCase() }
        // The location and connectivity sources take the graph's context directly.
        provide(ObserveLocationUseCase::class.java) { ObserveLocationUseCase(context) }
        provide(NetworkConnectivity::class.java) { NetworkConnectivity(context) }
    }
}
