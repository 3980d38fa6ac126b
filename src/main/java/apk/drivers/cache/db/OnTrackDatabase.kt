/*
 * Declares the Room database of five entity tables, a converter class for field types, and
 * accessors for eight DAOs through which callers read and write the cache.
 */
package apk.drivers.cache.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import apk.drivers.cache.models.task.TaskCached
import apk.drivers.cache.models.task.route.RouteCached
import apk.drivers.cache.models.task.route.leg.LegCached
import apk.drivers.cache.models.taskview.TaskViewCached
import apk.drivers.cache.models.taskview.waypoint.TaskViewWaypointCached
import app.core.cache.dao.LegDao
import app.core.cache.dao.MapInstallationDao
import app.core.cache.dao.OfflineMapDao
import app.core.cache.dao.RouteDao
import app.core.cache.dao.SettingsDao
import app.core.cache.dao.StopDao
import app.core.cache.dao.TaskDao
import app.core.cache.dao.TaskWithRouteDao

/**
 * Version 1 with exportSchema off, so no schema file is written; changing an entity needs a
 * version bump and migration, or Room refuses to open an existing database.
 */
@Database(
    entities = [TaskCached::class, RouteCached::class, LegCached::class, TaskViewCached::class,
        TaskViewWaypointCached::class],
    version = 1,
    exportSchema = false
)
/**
 * CacheConverters maps field types SQLite cannot store directly, such as the Date in TaskCached.
 */
@TypeConverters(CacheConverters::class)
abstract class OnTrackDatabase : RoomDatabase() {

    abstract fun taskDao(): TaskDao

    abstract fun routeDao(): RouteDao

    abstract fun legDao(): LegDao

    abstract fun stopDao(): StopDao

    abstract fun offlineMapDao(): OfflineMapDao

    abstract fun taskWithRouteDao(): TaskWithRouteDao

    abstract fun mapInstallationDao(): MapInstallationDao

    abstract fun settingsDao(): SettingsDao
}
