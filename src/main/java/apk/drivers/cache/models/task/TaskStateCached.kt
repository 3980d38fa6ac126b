/*
 * Lists the lifecycle states a cached task is stored with.
 */
package apk.drivers.cache.models.task

enum class TaskStateCached {
    NEW, IN_PROGRESS, CANCELED, COMPLETED
}
