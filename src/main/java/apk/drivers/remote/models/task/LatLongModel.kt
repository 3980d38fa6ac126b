/*
 * A latitude and longitude pair, read and written by Gson under these names.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class LatLongModel(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
)
