/*
 * RxJava callbacks for the navigation view model's chat streams. Each message is mapped to a chat
 * update, and ThrottleCondition marks the updates that carry a message. Updates and unread flags
 * are then dispatched to the view model as navigation events. The error and dispose handlers only
 * write to the log.
 */
package apk.drivers.navigation

import android.util.Log
import apk.drivers.navigation.HereNavigationViewModel.NavigationEvent
import apk.drivers.repository.data.communication.Message
import apk.drivers.repository.data.communication.isUnseenMessage
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/**
 * One log tag for every chat handler in this file.
 */
private const val TAG = "HereNavigationViewModel"

/** A new dispatcher message is shown and lights the badge; other messages leave the badge as it is. */
class MessageMapper(private val viewModel: HereNavigationViewModel) : Function<Message, NavigationEvent.ReceivedChatUpdate> {
    override fun apply(message: Message): NavigationEvent.ReceivedChatUpdate {
        val unseen = message.isUnseenMessage()
        return NavigationEvent.ReceivedChatUpdate(
            message.takeIf { unseen },
            unseen || viewModel.navigationState.value?.isChatBadgeVisible == true
        )
    }
}

/** Updates that show a message are the ones held back to one per period. */
object ThrottleCondition : Predicate<NavigationEvent.ReceivedChatUpdate> {
    /**
     * Updates with a null message always fail this test.
     */
    override fun test(update: NavigationEvent.ReceivedChatUpdate) = update.message != null
}

class ChatMessageHandler(private val viewModel: HereNavigationViewModel) : Consumer<NavigationEvent.ReceivedChatUpdate> {
    /**
     * Each update reaches the view model as it is, as a navigation event.
     */
    override fun accept(update: NavigationEvent.ReceivedChatUpdate) = viewModel.dispatch(update)
}

class ChatErrorHandler(viewModel: HereNavigationViewModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.e(TAG, "Chat messages stopped", error)
    }
}

class ChatDisposeHandler(viewModel: HereNavigationViewModel) : Action {
    override fun run() {
        Log.d(TAG, "Chat messages no longer followed")
    }
}

/** Whether the conversation has a dispatcher message the driver has not seen. */
object UnreadStatusMapper : Function<List<Message>, Boolean> {
    /**
     * An empty conversation gives false.
     */
    override fun apply(messages: List<Message>) = messages.any { it.isUnseenMessage() }
}

class ChatStatusHandler(private val viewModel: HereNavigationViewModel) : Consumer<Boolean> {
    override fun accept(unread: Boolean) = viewModel.dispatch(NavigationEvent.ReceivedChatBadgeStatus(unread))
}

class ChatStatusErrorHandler(viewModel: HereNavigationViewModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.e(TAG, "Unread chat status not loaded", error)
    }
}
