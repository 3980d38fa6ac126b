/*
 * Gson-mapped file metadata that carries only a non-null MIME type string.
 */
package apk.drivers.repository.data.communication

import com.google.gson.annotations.SerializedName

data class Metadata(
    @field:SerializedName("mimeType")
    val mimeType: String,
)
