/*
 * A cached point's latitude and longitude, compared by value.
 */
package apk.drivers.cache.models.task.route.leg.waypoint

data class LatLong(
    val latitude: Double,
    val longitude: Double
)
