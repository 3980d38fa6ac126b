/*
 * Feeds the task list's RecyclerView from a list of MapItems. Each item's subtype picks a view
 * type, the view type picks a holder and layout, and binding fills the common row fields before a
 * map card draws its task's route.
 */
package app.core.presentation.view.tasks.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.R
import apk.drivers.domain.models.taskview.TaskView
import app.core.presentation.view.tasks.adapter.holders.GoogleMapHolder
import app.core.presentation.view.tasks.adapter.holders.HereMapHolder
import app.core.presentation.view.tasks.adapter.holders.TaskHolder

/** The task list's rows; a tap on a row (or its button) calls [taskClick]. */
class TaskMapAdapter(
    private val context: Context,
    private val taskClick: (TaskView) -> Unit
) : RecyclerView.Adapter<TaskHolder>() {

    /**
     * Read by every adapter callback and replaced only through setItems.
     */
    private var items: List<MapItems> = emptyList()

    fun setItems(items: List<MapItems>) {
        this.items = items
        // A full redraw with no diffing: each call rebinds every visible row, so map cards run
        // their map setup again.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is MapItems.GoogleItem -> TYPE_GOOGLE
        is MapItems.HereItem -> TYPE_HERE
        is MapItems.SimpleItem -> TYPE_SIMPLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Google and HERE cards share the map layout, which holds both map views, and each
            // holder hides the one it does not use.
            TYPE_GOOGLE -> GoogleMapHolder(inflater.inflate(R.layout.task_list_map_item, parent, false))
            TYPE_HERE -> HereMapHolder(inflater.inflate(R.layout.task_list_map_item, parent, false))
            else -> TaskHolder(inflater.inflate(R.layout.task_list_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: TaskHolder, position: Int) {
        val item = items[position]
        holder.bind(item.taskView, taskClick)
        // The casts hold because getItemViewType gives each subtype its own view type, and
        // onCreateViewHolder built the matching holder for it.
        when (item) {
            is MapItems.GoogleItem -> (holder as GoogleMapHolder).bindMap(context, item.task, item.config)
            is MapItems.HereItem -> (holder as HereMapHolder).bindMap(context, item.task, item.config)
            is MapItems.SimpleItem -> Unit
        }
    }

    private companion object {
        const val TYPE_GOOGLE = 0
        const val TYPE_HERE = 1
        const val TYPE_SIMPLE = 2
    }
}
