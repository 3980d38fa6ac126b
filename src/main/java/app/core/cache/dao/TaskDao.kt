/*
 * Keeps the cached task list in two tables, task summaries and their waypoints, and joins them in
 * memory on read. getTaskViews reads both tables and attaches each task's waypoints by taskId.
 * replaceTaskViews clears both tables and inserts the new list, all inside one transaction.
 */
package app.core.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import apk.drivers.cache.models.taskview.TaskViewCached
import apk.drivers.cache.models.taskview.TaskViewWithWaypointsCached
import apk.drivers.cache.models.taskview.waypoint.TaskViewWaypointCached

/**
 * The task list as last fetched: each task's summary with its waypoints, in the server's order.
 */
@Dao
abstract class TaskDao {

    @Query("SELECT * FROM task_view ORDER BY rowid")
    protected abstract fun taskViews(): List<TaskViewCached>

    @Query("SELECT * FROM task_view_waypoint ORDER BY rowid")
    protected abstract fun taskViewWaypoints(): List<TaskViewWaypointCached>

    @Query("DELETE FROM task_view")
    protected abstract fun deleteTaskViews()

    @Query("DELETE FROM task_view_waypoint")
    protected abstract fun deleteTaskViewWaypoints()

    @Insert
    protected abstract fun insertTaskViews(taskViews: List<TaskViewCached>)

    @Insert
    protected abstract fun insertTaskViewWaypoints(waypoints: List<TaskViewWaypointCached>)

    @Transaction
    open fun getTaskViews(): List<TaskViewWithWaypointsCached> {
        // Waypoints are grouped by taskId once, so attaching them costs one map lookup per task;
        // within a group they keep the query's order.
        val waypoints = taskViewWaypoints().groupBy { it.taskId }
        // A task without waypoints gets an empty list, not null, and waypoints whose taskId
        // matches no task are dropped.
        return taskViews().map { TaskViewWithWaypointsCached(it, waypoints[it.id].orEmpty()) }
    }

    /** The list is replaced as a whole, so tasks the server no longer lists disappear. */
    @Transaction
    open fun replaceTaskViews(taskViews: List<TaskViewWithWaypointsCached>) {
        // Waypoint rows are deleted before the task rows and inserted after them, so child rows
        // are never added ahead of the tasks they belong to.
        deleteTaskViewWaypoints()
        deleteTaskViews()
        insertTaskViews(taskViews.map { it.taskView })
        // flatMap joins every task's waypoints in task order. An empty input leaves both tables
        // empty. A duplicate key makes the plain insert fail, which rolls back the whole
        // replacement, deletes included.
        insertTaskViewWaypoints(taskViews.flatMap { it.taskViewWaypoints })
    }
}
