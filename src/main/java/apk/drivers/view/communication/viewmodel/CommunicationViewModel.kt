package apk.drivers.view.communication.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.repository.data.communication.Message
import core.app.bus.RxBus
import core.app.repository.communication.ChatRepository
import core.app.ui.communication.usecase.CompressFileUseCase
import core.app.ui.communication.usecase.SendFileUseCase
import core.app.util.Event
import core.app.util.SignalEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import java.io.File

/**
 * Subscriptions from init, loadMessages and markAsSeen all go into disposables.
 */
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
    val viewState: MutableLiveData<ViewState> = MutableLiveData(ViewState())

    init {
        // Bus messages are observed on the main thread, so assigning message.value directly is
        // allowed here.
        val messagesObservable = rxBus
                .toMessageObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t -> message.value = t }
        disposables.add(messagesObservable)
    }

    /**
     * The conversation id comes from the repository's preferences. from is sent as
     * DateTime.toString(), an ISO-8601 string.
     */
    fun loadMessages(from: DateTime) {
        val messagesObservable = communicationRepository.onTrackApi
                .getMessages(communicationRepository.applicationPreferences.conversationId, from.toString())
                .map { it.items }
        disposables.add(messagesObservable.subscribeOn(Schedulers.io()).subscribe(
            { list -> messages.postValue(list.reversed().toMutableList()) }
        ))
    }

    /**
     * Only the stored conversation id is sent, and no LiveData changes here.
     */
    fun markAsSeen() {
        disposables.add(
            communicationRepository.onTrackApi
            .markConversationMessagesAsSeen(communicationRepository.applicationPreferences.conversationId)
            .subscribeOn(Schedulers.io())
            .subscribe()
        )
    }

    /**
     * Every field defaults to null, which means no such event is pending.
     */
    data class ViewState(
            val deleteFileByPath: Event<String>? = null,
            val deleteFile: Event<File>? = null,
            val showUnexpectedError: SignalEvent? = null,
            val showOfflineNetworkRequestError: SignalEvent? = null
    )

    override fun onCleared() {
        disposables.clear()
    }
}
