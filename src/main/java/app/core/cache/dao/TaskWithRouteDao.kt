/*
 * Stores whole tasks one at a time as three kinds of rows: the task, its route and the route's
 * legs, all keyed by the task id. insertTaskWithRoute overwrites the task and route rows and swaps
 * the legs in one transaction. getTaskWithRoute reads all three back together.
 */
package app.core.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import apk.drivers.cache.models.task.TaskCached
import apk.drivers.cache.models.task.TaskWithRouteCached
import apk.drivers.cache.models.task.route.RouteCached
import apk.drivers.cache.models.task.route.RouteWithLegsCached
import apk.drivers.cache.models.task.route.leg.LegCached

/**
 * Whole tasks (task, route and legs in their order), as last fetched one by one.
 */
@Dao
abstract class TaskWithRouteDao {

    @Query("SELECT * FROM task WHERE id = :taskId")
    protected abstract fun task(taskId: Long): TaskCached?

    @Query("SELECT * FROM route WHERE taskId = :taskId")
    protected abstract fun route(taskId: Long): RouteCached?

    @Query("SELECT * FROM leg WHERE taskId = :taskId ORDER BY rowid")
    protected abstract fun legs(taskId: Long): List<LegCached>

    /**
     * REPLACE overwrites the row with the same key, so fetching a task again updates it in place
     * rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertTask(task: TaskCached)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertRoute(route: RouteCached)

    @Query("DELETE FROM leg WHERE taskId = :taskId")
    protected abstract fun deleteLegs(taskId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertLegs(legs: List<LegCached>)

    @Transaction
    open fun getTaskWithRoute(taskId: Long): TaskWithRouteCached? {
        // A task with no cached route counts as not cached: null comes back instead of a partial
        // result.
        val task = task(taskId) ?: return null
        val route = route(taskId) ?: return null
        return TaskWithRouteCached(task, RouteWithLegsCached(route, legs(taskId)))
    }

    @Transaction
    open fun insertTaskWithRoute(taskWithRoute: TaskWithRouteCached) {
        // The task's own id is the key for deleting legs; the legs' taskId values are not checked
        // against it.
        val taskId = taskWithRoute.task.id
        insertTask(taskWithRoute.task)
        insertRoute(taskWithRoute.routeWithLegs.route)
        // The old legs are deleted first because REPLACE only overwrites rows with matching keys.
        // Without this, a leg the new route no longer has would stay and be read back by
        // legs(taskId).
        deleteLegs(taskId)
        insertLegs(taskWithRoute.routeWithLegs.legs)
    }
}
