/*
 * Room entity for a task's cached route; taskId is the primary key, so the route table holds at
 * most one row per task.
 */
package apk.drivers.cache.models.task.route

import androidx.room.Entity
import androidx.room.PrimaryKey

import apk.drivers.cache.models.task.route.restpoint.RestPointCached
import apk.drivers.cache.models.task.route.routingparameters.RoutingParametersCached

@Entity(tableName = "route")
data class RouteCached(
    @PrimaryKey
    val taskId: Long,
    val restPoints: List<RestPointCached>,
    val duration: Long?,
    val distance: Long?,
    val routingParams: RoutingParametersCached
)
