/*
 * Pairs a key with a set of strings read from the JSON field values, so duplicate strings collapse
 * into one.
 */
package apk.drivers.remote.models.task

import com.google.gson.annotations.SerializedName

data class MultiStringParameterModel(
    @SerializedName("key") val key: String,
    @SerializedName("values") val values: Set<String>,
)
