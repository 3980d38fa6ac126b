package apk.drivers.cache.models.task

import java.util.Date

/**
 * lastUpdateTime defaults to construction time in epoch milliseconds; copy() keeps the old value.
 */
data class TaskCached(
        val id: Long,
        val title: String,
        val notes: String?,
        val arrivalDatetime: Date?,
        val currentLegId: Long?,
        val state: TaskStateCached,
        val lastUpdateTime: Long = System.currentTimeMillis()
)
