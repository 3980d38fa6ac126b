/*
 * States a Task can be in, and Task parcels the chosen one by its name.
 */
package apk.drivers.domain.models.task

enum class TaskState {
    NEW,
    IN_PROGRESS,
    CANCELED,
    COMPLETED
}
