/*
 * Gson-mapped chat message whose JSON keys differ from some property names: senderName maps to
 * name, text to body, and state to messageStatus.
 */
package apk.drivers.repository.data.communication

import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName

data class Message(
    @field:SerializedName("id")
    val id: Long?,
    @field:SerializedName("conversationId")
    val conversationId: Long?,
    @field:SerializedName("senderName")
    val name: String,
    @field:SerializedName("text")
    val body: String?,
    @field:SerializedName("datetime")
    val datetime: DateTime,
    @field:SerializedName("state")
    val messageStatus: MessageStatus,
    @field:SerializedName("files")
    val files: List<FileResponse>,
    @field:SerializedName("senderType")
    val senderType : SenderType = SenderType.DRIVER

) {
    /**
     * Builds an outgoing message that has no id yet, has status NEW and keeps the default DRIVER
     * sender.
     */
    constructor(
        conversationId: Long?,
        body: String?,
        date: DateTime,
        files: List<FileResponse>,
        name: String,
    ) : this(
        id = null,
        conversationId = conversationId,
        name = name,
        body = body,
        datetime = date,
        messageStatus = MessageStatus.NEW,
        files = files,
    )
}
/**
 * True only for dispatcher messages that are still NEW or DELIVERED; any driver message, or a
 * dispatcher message in another state, returns false.
 */
fun Message.isUnseenMessage(): Boolean = senderType == SenderType.DISPATCHER && (messageStatus == MessageStatus.DELIVERED || messageStatus == MessageStatus.NEW)
