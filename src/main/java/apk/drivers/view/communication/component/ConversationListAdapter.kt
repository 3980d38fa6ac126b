/*
 * Fills conversation list rows from each conversation's last message. It reuses recycled views and
 * resets every field on each call, so no stale text or mark carries over.
 */
package apk.drivers.view.communication.component

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import apk.drivers.R
import apk.drivers.repository.data.communication.Conversation
import apk.drivers.repository.data.communication.isUnseenMessage

/**
 * Rows of the conversation list: the last message with its time, and a mark while it is unseen.
 * Without details (narrow panel) a row shows only its avatar and mark.
 */
class ConversationListAdapter(context: Context, private val resource: Int, items: ArrayList<Conversation>) :
    ArrayAdapter<Conversation>(context, resource, items) {

    /**
     * A change takes effect only for rows drawn after it.
     */
    var showDetails: Boolean = true

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Inflates only when there is no recycled row to reuse.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val message = getItem(position)?.lastMessage
        view.findViewById<View>(R.id.conversation_details).visibility = if (showDetails) View.VISIBLE else View.GONE
        // A non-blank body is shown. Failing that, the "file received" text appears when files are
        // attached; otherwise the text is empty. A missing message also gives empty text.
        view.findViewById<TextView>(R.id.conversation_last_message).text = when {
            message == null -> ""
            !message.body.isNullOrBlank() -> message.body
            message.files.isNotEmpty() -> context.getString(R.string.file_received)
            else -> ""
        }
        // The time is empty when there is no last message.
        view.findViewById<TextView>(R.id.conversation_time).text =
            message?.let { DateFormat.format("MMM dd, HH:mm", it.datetime.toDate()) } ?: ""
        // INVISIBLE instead of GONE keeps the mark's space, so read and unread rows line up.
        view.findViewById<View>(R.id.conversation_unseen).visibility =
            if (message?.isUnseenMessage() == true) View.VISIBLE else View.INVISIBLE
        return view
    }
}
