/*
 * Each item supplies its own layout and binding, so one adapter shows rows of mixed kinds.
 */
package app.core.common.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a list of [Displayable]s, each in its own layout.
 */
class DisplayableAdapter : RecyclerView.Adapter<DisplayableAdapter.Holder>() {

    var items: List<Displayable> = emptyList()
        set(value) {
            field = value
            // Any new list redraws every row; nothing is diffed.
            notifyDataSetChanged()
        }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The layout id doubles as the view type, so a view is only recycled for rows that use the
     * same layout.
     */
    override fun getItemViewType(position: Int): Int = items[position].layoutId

    /**
     * viewType is the layout id from getItemViewType, so it can be inflated directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = items[position].bind(holder.itemView)

    override fun getItemCount(): Int = items.size
}
