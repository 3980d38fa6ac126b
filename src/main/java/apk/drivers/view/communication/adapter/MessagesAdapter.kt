/*
 * Renders chat messages as RecyclerView rows and reports bind positions and file taps as Rx
 * streams. Each message's sender picks the row layout. Every bind rebuilds the file views:
 * pictures load through Picasso from the file service URL, and other files show as text. Messages
 * enter through addMessage, which appends them and notifies the list.
 */
package apk.drivers.view.communication.adapter

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.R
import apk.drivers.repository.data.communication.FileResponse
import apk.drivers.repository.data.communication.Message
import apk.drivers.repository.data.communication.SenderType
import apk.drivers.view.communication.ImagesViewContract
import com.squareup.picasso.Picasso
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The chat's messages, oldest first: the driver's on one side, the dispatcher's on the other, with
 * their files (pictures as thumbnails, other files by name).
 */
class MessagesAdapter(private val picasso: Picasso) : RecyclerView.Adapter<MessagesAdapter.MessageHolder>() {

    /**
     * Editing this list directly skips the adapter notifications that addMessage sends.
     */
    val messages: MutableList<Message> = mutableListOf()

    private val boundItems = PublishSubject.create<Int>()
    private val clickedFiles = PublishSubject.create<FileResponse>()

    /** The position of each row as it is shown (the list scrolled). */
    val itemEvents: Observable<Int> = boundItems

    /** A file the driver tapped. */
    val fileClicks: Observable<FileResponse> = clickedFiles

    /**
     * Appends and notifies only the new last row: with 3 messages, the new one is inserted at
     * position 3.
     */
    fun addMessage(message: Message) {
        messages.add(message)
        notifyItemInserted(messages.size - 1)
    }

    override fun getItemCount(): Int = messages.size

    /**
     * The view type is the layout resource itself, so onCreateViewHolder can inflate viewType
     * directly.
     */
    override fun getItemViewType(position: Int): Int =
        if (messages[position].senderType == SenderType.DRIVER) R.layout.message_item_driver else R.layout.message_item_dispatcher

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder =
        MessageHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        val message = messages[position]
        holder.name.text = message.name
        holder.text.text = message.body
        // A null or blank body hides the text, leaving a files-only row.
        holder.text.visibility = if (message.body.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.time.text = DateFormat.format("MMM dd, HH:mm", message.datetime.toDate())
        // Recycled holders still contain the previous message's file views, so these are cleared
        // before the new ones are added.
        holder.files.removeAllViews()
        val inflater = LayoutInflater.from(holder.itemView.context)
        // A content type starting with "image" gets a thumbnail. A null or other type gets a text
        // row.
        message.files.forEach { file ->
            val view = if (file.contentType?.startsWith("image") == true) {
                (inflater.inflate(R.layout.message_file_image, holder.files, false) as ImageView).also {
                    picasso.load(ImagesViewContract.url(file)).into(it)
                }
            } else {
                (inflater.inflate(R.layout.message_file_item, holder.files, false) as TextView).also {
                    // When the file has no name, its id is shown instead.
                    it.text = file.name ?: file.fileId
                }
            }
            view.setOnClickListener { clickedFiles.onNext(file) }
            holder.files.addView(view)
        }
        // Emits on every bind, including rebinds of a position already shown.
        boundItems.onNext(position)
    }

    class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.message_name)
        val text: TextView = view.findViewById(R.id.message_text)
        val time: TextView = view.findViewById(R.id.message_time)
        val files: LinearLayout = view.findViewById(R.id.message_files)
    }
}
