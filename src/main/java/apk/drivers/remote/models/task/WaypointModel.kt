/*
 * Gson fills each waypoint property from its annotated key; planned arrival, visit time and notes
 * may be null, while id, coordinate and address are declared non-null.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName
import java.util.Date

data class WaypointModel(
    @SerializedName("id")
    val id: Long,
    @SerializedName("coordinate")
    val coordinate: LatLongModel,
    @SerializedName("arrivalPlannedAt")
    val arrivalPlannedAt: Date?,
    @SerializedName("visitedAt")
    val visitedAt: Date?,
    @SerializedName("address")
    val address: AddressModel,
    @SerializedName("notes")
    val notes: String?
)
