/*
 * Pairs a string key with an Int value, mapped to and from JSON by Gson.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class IntegerParameterModel(
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: Int,
)
