/*
 * Enumerates the four states a task entity can be in.
 */
package apk.drivers.data.models.task

enum class TaskStateEntity {
    NEW,
    IN_PROGRESS,
    CANCELED,
    COMPLETED
}
