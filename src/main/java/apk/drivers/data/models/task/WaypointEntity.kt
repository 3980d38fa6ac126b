/*
 * Models a stop with its coordinate and address, plus optional notes, planned arrival time and
 * visit time.
 */
package apk.drivers.data.models.task

import java.util.Date

data class WaypointEntity(
    val id: Long,
    val coordinate: LatLongEntity,
    val arrivalPlannedAt: Date?,
    val visitedAt: Date?,
    val address: AddressEntity,
    val notes: String?
)
