/*
 * Keeps one ViewState for the conversations screen, merging the conversation fetched at start with
 * the latest message from the bus. Both subscriptions start in init and deliver on the main
 * thread. Each replaces the state with a copy that changes only its own field, so the two updates
 * never overwrite each other.
 */
package apk.drivers.view.communication.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import apk.drivers.repository.data.communication.Conversation
import apk.drivers.repository.data.communication.Message
import app.core.bus.RxBus
import app.core.data.repository.ChatRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ConversationsViewModel(
        communicationRepository: ChatRepository,
        rxBus: RxBus
) : ViewModel() {

    val conversationsState = MutableLiveData<ViewState>(ViewState())

    val stateLiveData: LiveData<ViewState>
        get() = conversationsState

    private val compositeDisposable = CompositeDisposable()

    init {
        // The !! holds because conversationsState starts with a ViewState and is only ever set to
        // copies of it.
        compositeDisposable.add(communicationRepository.getConversation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { conversation ->
                    conversationsState.value = conversationsState.value!!.copy(conversation = conversation)
                })
        compositeDisposable.add(rxBus.toMessageObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    conversationsState.value = conversationsState.value!!.copy(message = t)
                })
    }

    override fun onCleared() {
        // Disposes both init subscriptions when the ViewModel is cleared.
        compositeDisposable.clear()
    }

    data class ViewState(val conversation: Conversation? = null, val message: Message? = null)
}
