package apk.drivers.cache.db

import androidx.room.RoomDatabase
import app.core.cache.dao.LegDao
import app.core.cache.dao.MapInstallationDao
import app.core.cache.dao.OfflineMapDao
import app.core.cache.dao.RouteDao
import app.core.cache.dao.SettingsDao
import app.core.cache.dao.StopDao
import app.core.cache.dao.TaskDao
import app.core.cache.dao.TaskWithRouteDao

/**
 * Room generates this class. Each abstract getter returns a DAO, and all of them share one
 * database.
 */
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
