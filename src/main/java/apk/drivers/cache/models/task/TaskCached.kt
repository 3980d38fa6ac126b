/*
 * Room row of the task table keyed by id; lastUpdateTime defaults to the moment the object is
 * built, in epoch milliseconds.
 */
package apk.drivers.cache.models.task

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Date

@Entity(tableName = "task")
data class TaskCached(
        @PrimaryKey
        val id: Long,
        val title: String,
        val notes: String?,
        val arrivalDatetime: Date?,
        val currentLegId: Long?,
        val state: TaskStateCached,
        val lastUpdateTime: Long = System.currentTimeMillis()
)
