/*
 * Pairs a string key with a Double value for Gson to map to and from JSON.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class DecimalParameterModel(
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: Double,
)
