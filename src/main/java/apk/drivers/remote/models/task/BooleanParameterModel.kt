/*
 * Holds one boolean parameter under a string key, mapped by Gson from the JSON fields key and
 * value.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class BooleanParameterModel(
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: Boolean,
)
