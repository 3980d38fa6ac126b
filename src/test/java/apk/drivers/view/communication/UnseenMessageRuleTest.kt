/*
 * Checks the unseen marker of ConversationListAdapter rows directly, with the application context
 * and no activity. Each case puts one conversation into the adapter, with a last message of a
 * given sender and status, and inflates its row. The marker must be VISIBLE only for a dispatcher
 * message that is NEW or DELIVERED, and INVISIBLE for everything else.
 */
package apk.drivers.view.communication

import android.view.View
import android.widget.FrameLayout
import apk.drivers.R
import apk.drivers.repository.data.communication.Conversation
import apk.drivers.repository.data.communication.Message
import apk.drivers.repository.data.communication.MessageStatus
import apk.drivers.repository.data.communication.SenderType
import apk.drivers.view.communication.component.ConversationListAdapter
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A conversation is marked while its last message is the dispatcher's and still NEW or DELIVERED. */
@RunWith(RobolectricTestRunner::class)
class UnseenMessageRuleTest {

    @Test
    fun markOnlyDispatcherMessagesNotYetSeen() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = ConversationListAdapter(context, R.layout.single_conversation_item, arrayListOf())
        val cases = listOf(
            SenderType.DISPATCHER to MessageStatus.NEW to true,
            SenderType.DISPATCHER to MessageStatus.DELIVERED to true,
            SenderType.DISPATCHER to MessageStatus.SEEN to false,
            SenderType.DRIVER to MessageStatus.NEW to false
        )
        // Each case is ((sender, status), expected). Destructuring gives sent as the inner pair,
        // whose first is the sender and whose second is the status.
        cases.forEach { (sent, marked) ->
            val message = Message(1L, 9001L, "Dispatch", "Hello", DateTime.now(), sent.second, emptyList(), sent.first)
            // Clearing before adding keeps position 0 on the current case's conversation.
            adapter.clear()
            adapter.add(Conversation("9001", message))
            val row = adapter.getView(0, null, FrameLayout(context))
            // The case pair is the assertion message, so a failure names its sender and status.
            assertEquals("$sent", if (marked) View.VISIBLE else View.INVISIBLE, row.findViewById<View>(R.id.conversation_unseen).visibility)
        }
    }
}
