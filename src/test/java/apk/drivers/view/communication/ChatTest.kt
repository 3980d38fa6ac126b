package apk.drivers.view.communication

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import apk.drivers.Drive
import apk.drivers.R
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import apk.drivers.graph.graph
import apk.drivers.view.communication.viewmodel.ConversationsViewModel
import apk.drivers.repository.data.communication.Message
import apk.drivers.repository.data.communication.MessageStatus
import apk.drivers.repository.data.communication.SenderType
import apk.drivers.view.communication.ChatSession.bodies
import apk.drivers.view.communication.ChatSession.waitUntil
import app.core.bus.RxBus
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The conversation list, its messages, sending text, marking seen, incoming messages. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @get:Rule
    val stub = Drive.ApiStandIn(signedIn = true)

    @Test
    fun readAndSendMessages() {
        val activity = ChatSession.openChatTab()
        val list = activity.findViewById<ListView>(R.id.conversations_list)
        // getView with a null convertView inflates a new row, so the last-message text can be read
        // without the ListView laying out.
        val row = list.adapter.getView(0, null, list)
        assertEquals("Please call when you reach Břeclav.", row.findViewById<TextView>(R.id.conversation_last_message).text)

        val messages = ChatSession.openConversation(activity)
        assertEquals(4, bodies(messages).size)
        assertEquals("Good morning Jan, the Vienna run is ready for you.", bodies(messages).first())
        // opening the chat marks the dispatcher's messages seen on the server
        waitUntil { stub.state().conversations()[9001L]!!.messages.none { it.state == "NEW" || it.state == "DELIVERED" } }

        activity.findViewById<EditText>(R.id.message_field).setText("On my way")
        activity.findViewById<FrameLayout>(R.id.send_button_frame).performClick()
        waitUntil { bodies(messages).size == 5 }
        assertEquals("On my way", bodies(messages).last())
        val stored = stub.state().conversations()[9001L]!!.messages.last()
        assertEquals("On my way" to "DRIVER", stored.text to stored.senderType)
        // The input field is emptied once the message is sent.
        assertEquals("", activity.findViewById<EditText>(R.id.message_field).text.toString())
    }

    /** A bus message is added when it is NEW, or the driver's own already SEEN; others are dropped. */
    @Test
    fun incomingMessageShownByStateAndSender() {
        val activity = ChatSession.openChatTab()
        val messages = ChatSession.openConversation(activity)
        val bus = activity.graph.get<RxBus>()
        // Every pushed message has a null id and belongs to 9001; only the text, the status and
        // the sender vary.
        fun push(text: String, status: MessageStatus, sender: SenderType) =
            bus.wsMessageEvent(Message(null, 9001L, "x", text, DateTime.now(), status, emptyList(), sender))
        push("new from dispatch", MessageStatus.NEW, SenderType.DISPATCHER)
        push("seen from dispatch", MessageStatus.SEEN, SenderType.DISPATCHER)
        push("seen own", MessageStatus.SEEN, SenderType.DRIVER)
        push("delivered own", MessageStatus.DELIVERED, SenderType.DRIVER)
        // The wait needs at least six rows, which means both accepted pushes on top of the four
        // seeded ones. drop(4) then shows exactly which pushes were kept, in order.
        waitUntil { bodies(messages).size >= 6 }
        assertEquals(listOf("new from dispatch", "seen own"), bodies(messages).drop(4))
        assertTrue(ChatSession.visible(activity.findViewById(R.id.messages_view)))
    }

    @Test
    fun aClearedConversationListNoLongerFollowsTheBus() {
        val store = ViewModelStore()
        // The factory routes creation through the app graph, so the view model gets its real
        // dependencies while it lives in a store that the test can clear.
        val viewModel = ViewModelProvider(store, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = Drive.app.graph.create(modelClass)
        })[ConversationsViewModel::class.java]
        fun push(text: String) = Drive.app.graph.get<RxBus>()
            .wsMessageEvent(Message(null, 9001L, "x", text, DateTime.now(), MessageStatus.NEW, emptyList(), SenderType.DISPATCHER))
        // push sits inside the polled block, so "open" is sent again on each poll until the view
        // model's state holds a message.
        Drive.waitFor { push("open"); viewModel.conversationsState.value!!.message != null }
        // Clearing the store calls onCleared on the view model. After that it must take no further
        // bus messages.
        store.clear()
        push("late")
        // Lets pending work run before the check that the last message is still "open" and not
        // "late".
        Drive.settle(300)
        assertEquals("open", viewModel.conversationsState.value!!.message!!.body)
    }
}
