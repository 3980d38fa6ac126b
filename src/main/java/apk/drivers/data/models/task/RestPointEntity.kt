/*
 * one rest point on a route: its type, a duration and a coordinate.
 */
package apk.drivers.data.models.task

data class RestPointEntity(
    val type : RestPointTypeEntity,
    val duration: Long,
    val coordinate : LatLongEntity
)
