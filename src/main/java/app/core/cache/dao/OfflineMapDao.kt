package app.core.cache.dao

import androidx.room.Dao

/** No screen reads or writes this part of the cache through its own queries yet. */
@Dao
interface OfflineMapDao
