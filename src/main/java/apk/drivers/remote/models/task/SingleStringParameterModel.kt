/*
 * A key and string value pair, serialized by Gson under these names.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class SingleStringParameterModel(
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: String,
)
