/*
 * Carries a duration and a distance, and either may be null when the JSON lacks it.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class RouteAttributesModel(
    @SerializedName("duration") val duration: Long?,
    @SerializedName("distance") val distance: Long?,
)
