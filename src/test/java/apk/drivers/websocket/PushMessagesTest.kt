/*
 * Passes data messages to OnTrackFirebaseMessagingService in the shape FCM delivers them, then
 * checks the app's response. A chat message is shown and marked seen while its conversation is
 * open; otherwise it posts a notification whose text depends on the attached files. Task pushes
 * post notifications keyed by task id and refresh the task list. Tapping a notification delivers
 * its saved intent to the running MainActivity. Server-side messages and tasks live in
 * stub.state() and are kept in step with each push, and a new token is checked to reach
 * ApplicationPreferences.
 */
package apk.drivers.websocket

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.navigation.NavController
import apk.drivers.Drive
import apk.drivers.MainActivity
import apk.drivers.R
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.view.communication.ChatSession
import apk.drivers.view.communication.CommunicationFragment
import apk.drivers.view.communication.ChatSession.bodies
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import ontrack.stub.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Instant

/** Push messages handed to the messaging service as FCM would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class PushMessagesTest {

    @get:Rule
    val stub = Drive.ApiStandIn(signedIn = true)
    /**
     * Each call to dispatcherMessage raises this first, so message ids run 701, 702 and so on, and
     * each pushed message is new.
     */
    private var lastId = 700L
    private val notifications get() = Drive.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * A new service instance is built for each push, so no state carries over inside the service
     * between pushes.
     */
    private fun push(resource: String, event: String, body: String) =
        Robolectric.buildService(OnTrackFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("app@fcm").setData(mapOf(
                "resourceName" to resource, "changeEvent" to """{"type":"$event"}""", "resourceBody" to body)).build())

    /** The dispatcher writes [text] on the server; the push carries it as the server stored it. */
    private fun dispatcherMessage(text: String?, files: String = "[]"): String {
        // The message is added to server state before the push is built, so any fetch the app
        // makes afterwards finds it; the JSON repeats the same fields and formats datetime from
        // the same Instant.
        val stored = State.Message().apply {
            id = ++lastId; conversationId = 9001; senderName = "Dispatch"; this.text = text
            datetime = Instant.now(); state = "NEW"; senderType = "DISPATCHER"
        }
        stub.state().conversations()[9001L]!!.messages.add(stored)
        // A null text becomes JSON null rather than a quoted string; other text is quoted as is,
        // so test texts must not contain quotes or backslashes.
        val quoted = text?.let { "\"$it\"" }
        return """{"id":$lastId,"conversationId":9001,"senderName":"Dispatch","text":$quoted,"datetime":"${stored.datetime}",""" +
            """"state":"NEW","files":$files,"senderType":"DISPATCHER"}"""
    }

    /**
     * Notifications are looked up by tag and id. As the assertions show, chat uses MESSAGE and 0,
     * tasks use TASK and the task id, and deletions use DRIVER_TASK_DELETE and Int.MAX_VALUE.
     */
    private fun posted(tag: String, id: Int): Notification? =
        shadowOf(notifications).getNotification(tag, id)

    /**
     * Returns the title and text as a pair, or null when nothing was posted, so the assertions
     * compare whole pairs.
     */
    private fun texts(notification: Notification?) = notification?.extras?.let {
        it.getCharSequence(Notification.EXTRA_TITLE)?.toString() to it.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    }

    /** The tapped notification's intent, delivered to the running main screen as Android would. */
    private fun tap(notification: Notification, main: ActivityController<MainActivity>) =
        main.newIntent(shadowOf(notification.contentIntent).savedIntent)

    @Test
    fun messageInTheOpenChatIsShownAndSeenElseNotified() {
        val main = ChatSession.openChatTab()
        val messages = ChatSession.openConversation(main)
        push("MESSAGE", "CREATED", dispatcherMessage("Gate 4 is closed"))
        ChatSession.waitUntil { bodies(messages).last() == "Gate 4 is closed" }
        // The server state moving to SEEN proves the app reported the message as seen, not only
        // drew it.
        ChatSession.waitUntil { stub.state().conversations()[9001L]!!.messages.last().state == "SEEN" }
        // No chat notification is posted while the conversation is open.
        assertNull(posted("MESSAGE", 0))

        main.findViewById<BottomNavigationView>(R.id.navigation_bar_view).selectedItemId = R.id.taskListFragment
        // The tab switch must have taken effect before the next push; otherwise that message would
        // be handled as seen in the open chat.
        Drive.waitFor { !CommunicationFragment.isInForeground }
        push("MESSAGE", "CREATED", dispatcherMessage("Use gate 5"))
        assertEquals("Dispatch" to "Use gate 5", texts(posted("MESSAGE", 0)))
    }

    @Test
    fun messageWithTheChatClosedIsDeliveredNotifiedByItsFilesAndOpensTheChat() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val image = """{"fileId":"a","contentType":"image/jpeg","name":"a.jpg"}"""
        val pdf = """{"fileId":"b","contentType":"application/pdf","name":"b.pdf"}"""
        // Four pushes each replace notification MESSAGE/0: a text message, then with no text one
        // image, one PDF, and both together. The text shown is the message text or a summary of
        // what arrived.
        val shown = listOf("[]", "[$image]", "[$pdf]", "[$image,$pdf]").map {
            push("MESSAGE", "CREATED", dispatcherMessage(if (it == "[]") "Call me" else null, it))
            texts(posted("MESSAGE", 0))
        }
        assertEquals(listOf("Call me", "Picture received", "File received", "Files received").map { "Dispatch" to it }, shown)
        // All four are reported as DELIVERED, not SEEN, because no chat was open.
        Drive.waitFor { stub.state().conversations()[9001L]!!.messages.takeLast(4).all { it.state == "DELIVERED" } }

        tap(posted("MESSAGE", 0)!!, screen)
        // Tapping the notification opens the conversations tab.
        Drive.waitFor { main.findViewById<BottomNavigationView>(R.id.navigation_bar_view).selectedItemId == R.id.conversationsFragment }
    }

    @Test
    fun taskPushesNotifyRefetchAndOpenTheTask() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val nav: NavController = main.getNavigationHost().navController
        // Waits for the task list to show the original title before the server copy is renamed.
        Drive.waitFor { Drive.text(main, "Ostrava → Katowice") != null }
        // The server copy is renamed too, so a refetch caused by the push returns the new title.
        stub.state().tasks()[5004L]!!.title = "Ostrava → Kraków"
        val task = """{"id":5004,"driverId":101,"title":"Ostrava → Kraków","state":"NEW",""" +
            """"address":{"street":"Hlavní","houseNumber":"1","locality":"Ostrava","country":"Czech Republic"}}"""

        push("TASK", "UPDATED", task)
        // An update notification has no title; its text is the address parts joined by commas.
        assertEquals(null to "Hlavní, 1, Ostrava, Czech Republic", texts(posted("TASK", 5004)))
        Drive.waitFor { Drive.text(main, "Ostrava → Kraków") != null }
        push("TASK", "CREATED", task)
        assertEquals("New task received" to "Hlavní, 1, Ostrava, Czech Republic", texts(posted("TASK", 5004)))
        push("TASK", "DELETED", task)
        // A deletion uses its own tag and fixed id, so it does not replace the TASK/5004
        // notification tapped below.
        assertEquals("Task deleted" to "Hlavní, 1, Ostrava, Czech Republic", texts(posted("DRIVER_TASK_DELETE", Int.MAX_VALUE)))

        tap(posted("TASK", 5004)!!, screen)
        // The tap opens task details showing the refetched title.
        Drive.waitFor { nav.currentDestination?.id == R.id.taskDetailsFragment && Drive.text(main, "Ostrava → Kraków") != null }

        Robolectric.buildService(OnTrackFirebaseMessagingService::class.java).create().get().onNewToken("token-2")
        assertEquals("token-2", Drive.app.graph.get<ApplicationPreferences>().firebaseToken)
    }
}
