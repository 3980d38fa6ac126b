/*
 * Gson-mapped description of a file attached to a message; contentType and name may be null, while
 * metadata holds the declared MIME type.
 */
package apk.drivers.repository.data.communication

import com.google.gson.annotations.SerializedName

data class FileResponse(
    @field:SerializedName("fileId")
    val fileId: String,
    @field:SerializedName("contentType")
    var contentType: String?,
    @field:SerializedName("metadata")
    val metadata: Metadata,
    @field:SerializedName("name")
    var name: String?,
)
