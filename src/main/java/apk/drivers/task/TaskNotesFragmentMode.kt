/*
 * Lists the task notes screen's modes: peek, or complete a waypoint or task.
 */
package apk.drivers.task

enum class TaskNotesFragmentMode {
    REQUEST_PEEK,
    REQUEST_COMPLETE_WAYPOINT,
    REQUEST_COMPLETE_TASK,
    REQUEST_COMPLETE_WAYPOINT_FROM_NAVIGATION,
    REQUEST_COMPLETE_TASK_FROM_NAVIGATION
}
