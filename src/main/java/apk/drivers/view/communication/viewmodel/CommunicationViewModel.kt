/*
 * Backs the chat screen: it loads a conversation's messages into messages and sends text, picked
 * files and camera photos. Both incoming bus messages and the driver's just-sent ones go to the
 * single message LiveData. Every Rx chain is kept in one CompositeDisposable, which onCleared
 * clears. Failures become an ErrorState whose event tells an IOException (no connection) from any
 * other throwable; for files it also names the file or photo path that failed.
 */
package apk.drivers.view.communication.viewmodel

import android.view.View
import android.widget.EditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.repository.data.communication.Message
import apk.drivers.view.communication.FileSendContainerViews
import app.core.bus.RxBus
import app.core.data.repository.ChatRepository
import app.core.files.domain.usecase.CompressFileUseCase
import app.core.files.domain.usecase.SendFileUseCase
import app.core.util.Event
import app.core.util.SimpleEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import java.io.File
import java.io.IOException

class CommunicationViewModel(
        private val communicationRepository: ChatRepository,
        private val compressFileUseCase: CompressFileUseCase,
        val sendFileUseCase: SendFileUseCase,
        private val rxBus: RxBus,
        private val applicationPreferences: ApplicationPreferences
) :
        ViewModel() {
    private val disposables: CompositeDisposable = CompositeDisposable()
    val messages: MutableLiveData<List<Message>> = MutableLiveData()
    val message: MutableLiveData<Message> = MutableLiveData()
    /**
     * Starts as an ErrorState with all fields null, so observers see no event until a failure is
     * set.
     */
    val errors: MutableLiveData<ErrorState> = MutableLiveData(ErrorState())

    init {
        // This subscription lives as long as the ViewModel. Bus messages are delivered on the main
        // thread, so they can be set with value.
        val messagesSubscription = rxBus
                .toMessageObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t -> message.value = t }
        disposables.add(messagesSubscription)
    }

    fun loadMessages(from: DateTime) {
        // Asks for messages of the stored conversation newer than from, passed as its toString
        // text.
        val messagesObservable = communicationRepository.onTrackApi
                .getMessages(communicationRepository.applicationPreferences.conversationId, from.toString())
                .map { it.items }
        // No observeOn is applied, so results are posted with postValue. The list is reversed
        // first, so items [c, b, a] appear as [a, b, c].
        disposables.add(messagesObservable.subscribeOn(Schedulers.io()).subscribe(
            { list -> messages.postValue(list.reversed().toMutableList()) },
            { throwable -> errors.postValue(failed(throwable, ErrorState())) }
        ))
    }

    fun markAsSeen() {
        // onErrorComplete swallows any failure, so marking as seen never reports to errors.
        disposables.add(
            communicationRepository.onTrackApi
            .markConversationMessagesAsSeen(communicationRepository.applicationPreferences.conversationId)
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
            .subscribe()
        )
    }

    /** The bus's incoming messages (and the driver's own, once sent). */
    val newMessage: LiveData<Message>
        get() = message

    /** Every message of the conversation (whose id is fetched first when not yet known). */
    fun loadMessages() {
        // A non-negative id counts as known, and DateTime(0L), the epoch, asks for the whole
        // history. Otherwise getConversation runs first, and its success starts the load, which
        // reads the id from preferences again.
        if (communicationRepository.applicationPreferences.conversationId >= 0) return loadMessages(DateTime(0L))
        disposables.add(communicationRepository.getConversation().subscribeOn(Schedulers.io()).subscribe(
            { loadMessages(DateTime(0L)) }, { throwable -> errors.postValue(failed(throwable, ErrorState())) }))
    }

    /** Sends the text of [sendMessageView] and empties it; blank text is not sent. */
    fun sendMessage(sendMessageView: EditText, conversationId: Long, driverName: String) {
        val text = sendMessageView.text.toString()
        // The blank check comes before clearing, so whitespace-only text stays in the field and
        // nothing is sent.
        if (text.isBlank()) return
        sendMessageView.setText("")
        sendText(text, conversationId, driverName)
    }

    /** Sends the description of the attachment row and closes the row. */
    fun sendFile(sendContainerViews: FileSendContainerViews, conversationId: Long, driverName: String) {
        // The row is hidden and its button made unclickable before the blank check. A blank
        // description therefore still closes the row, without sending.
        sendContainerViews.fileView.visibility = View.GONE
        sendContainerViews.sendButtonView.isClickable = false
        val text = sendContainerViews.fileDescriptionView.text?.toString().orEmpty()
        if (text.isBlank()) return
        sendContainerViews.fileDescriptionView.setText("")
        sendText(text, conversationId, driverName)
    }

    /** Uploads a picked file (a copy the screen made) and sends it; the copy is deleted after. */
    fun sendFile(fileCopy: File, conversationId: Long, driverName: String) =
        send(sendFileUseCase.execute(fileCopy, conversationId, driverName).doOnSuccess { fileCopy.delete() },
            ErrorState(file = Event(fileCopy)))

    /** Makes the camera's photo smaller, sends it and deletes the photo. */
    fun sendCameraFile(filePath: String, conversationId: Long, driverName: String) =
        send(compressFileUseCase.execute(filePath)
            .flatMap { sendFileUseCase.execute(it, conversationId, driverName).doOnSuccess { _ -> it.delete() } }
            .doOnSuccess { File(filePath).delete() }, ErrorState(photoPath = Event(filePath)))

    private fun sendText(text: String, conversationId: Long, driverName: String) {
        // The message is built here with the current time and no attachments. When the API call
        // succeeds, this same object is shown, not one returned by the server.
        val sent = Message(conversationId, text, DateTime.now(), emptyList(), driverName)
        send(communicationRepository.onTrackApi.sendMessage(conversationId, sent).map { sent }, ErrorState())
    }

    /** Shows the sent message; a failure deletes what [onError] names. */
    private fun send(sending: Single<Message>, onError: ErrorState) {
        // Results come back on the main thread, so message and errors are set with value. A sent
        // message reaches the same LiveData as bus messages.
        disposables.add(sending.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message.value = it }, { throwable -> errors.value = failed(throwable, onError) }))
    }

    /** [state] plus the kind of failure: no connection, or the server's error. */
    private fun failed(throwable: Throwable, state: ErrorState): ErrorState =
        if (throwable is IOException) state.copy(connectionError = SimpleEvent())
        else state.copy(serverError = SimpleEvent())

    /**
     * Each non-null field is a one-shot event. photoPath or file names what failed to send, and
     * serverError or connectionError gives the kind of failure. failed fills one of the last two
     * through copy, keeping the rest.
     */
    data class ErrorState(
            val photoPath: Event<String>? = null,
            val file: Event<File>? = null,
            val serverError: SimpleEvent? = null,
            val connectionError: SimpleEvent? = null
    )

    override fun onCleared() {
        // Disposes every subscription, including the bus one from init, so no callback sets
        // LiveData after the ViewModel is cleared.
        disposables.clear()
    }
}
