/*
 * A latitude and longitude pair with value equality over both fields.
 */
package apk.drivers.data.models.task

data class LatLongEntity(
    val latitude: Double,
    val longitude: Double
)
