package app.core.cache.preference

/** When the task list was last fetched from the server (epoch milliseconds, 0 = never). */
interface CachePrefs {
    var tasksCacheTime: Long
}
