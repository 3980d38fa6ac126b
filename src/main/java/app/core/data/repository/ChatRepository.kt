package app.core.data.repository

import apk.drivers.remote.services.OnTrackApi
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.repository.data.communication.Conversation
import apk.drivers.repository.data.communication.Message
import io.reactivex.Single

/**
 * The driver's conversation with the dispatcher.
 */
class ChatRepository(
    val api: OnTrackApi,
    val applicationPreferences: ApplicationPreferences
) {
    val onTrackApi: OnTrackApi
        get() = api

    /** The driver's conversation; its id is kept for the message calls. */
    fun getConversation(): Single<Conversation> =
        api.getConversation().doOnSuccess { applicationPreferences.conversationId = it.id.toLong() }

    /** Every message of the driver's conversation. */
    fun getMessages(): Single<List<Message>> =
        getConversation().flatMap { api.getMessages(it.id.toLong(), EPOCH) }.map { it.items }

    private companion object {
        const val EPOCH = "1970-01-01T00:00:00.000Z"
    }
}
