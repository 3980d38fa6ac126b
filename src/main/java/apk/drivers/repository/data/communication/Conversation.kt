/*
 * Gson-mapped conversation holding its id and its latest message, which may be null.
 */
package apk.drivers.repository.data.communication

import com.google.gson.annotations.SerializedName

data class Conversation(
    @field:SerializedName("id")
    val id: String,

    @field:SerializedName("lastMessage")
    var lastMessage: Message?
)
