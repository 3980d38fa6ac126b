package app.core.database.usecase

import apk.drivers.cache.db.OnTrackDatabase
import io.reactivex.Completable

/**
 * Empties every table of the device's cache.
 */
class ClearTablesUseCase(private val database: OnTrackDatabase) {

    fun execute(): Completable = Completable.fromAction { database.clearAllTables() }
}
