/*
 * Gson-mapped wrapper that reads a list of messages from the items key.
 */
package apk.drivers.repository.data.communication

import com.google.gson.annotations.SerializedName

data class MessageResponse(
    @field:SerializedName("items")
    val items: List<Message>,
)
