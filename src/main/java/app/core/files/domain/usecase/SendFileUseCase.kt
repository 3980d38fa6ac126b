package app.core.files.domain.usecase

import apk.drivers.remote.services.OnTrackApi
import apk.drivers.repository.data.communication.Message
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.RequestBody
import org.joda.time.DateTime
import java.io.File

/**
 * Uploads a file and sends it as a chat message.
 */
class SendFileUseCase(private val api: OnTrackApi) {

    /** The message as sent (state NEW, the uploaded file attached). */
    fun execute(file: File, conversationId: Long, driverName: String, text: String? = null): Single<Message> =
        api.sendFile(RequestBody.create(MediaType.parse("text/plain"), file))
            .flatMap { uploaded ->
                val message = Message(conversationId, text, DateTime.now(), listOf(uploaded), driverName)
                api.sendMessage(conversationId, message).map { message }
            }
}
