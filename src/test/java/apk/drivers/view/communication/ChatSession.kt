package apk.drivers.view.communication

import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.Drive
import apk.drivers.MainActivity
import apk.drivers.R
import apk.drivers.graph.graph
import apk.drivers.view.communication.adapter.MessagesAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric

/** The chat screens of the signed-in driver (jan.novak, conversation 9001). */
object ChatSession {

    fun waitUntil(condition: () -> Boolean) = Drive.waitFor(done = condition)

    /** The main screen on its chat tab, with the conversation list loaded. */
    fun openChatTab(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.navigation_bar_view).selectedItemId = R.id.conversationsFragment
        waitUntil { activity.findViewById<ListView>(R.id.conversations_list)?.adapter?.isEmpty == false }
        return activity
    }

    /** Opens the conversation and waits for its messages. */
    fun openConversation(activity: MainActivity): RecyclerView {
        activity.findViewById<ListView>(R.id.conversations_list).performItemClick(null, 0, 0)
        waitUntil { activity.findViewById<RecyclerView>(R.id.messages_view)?.adapter?.itemCount ?: 0 > 0 }
        return activity.findViewById(R.id.messages_view)
    }

    /** The texts of the listed messages, oldest first. */
    fun bodies(messages: RecyclerView): List<String?> = (messages.adapter as MessagesAdapter).messages.map { it.body }

    fun visible(view: View?) = view?.visibility == View.VISIBLE
}
