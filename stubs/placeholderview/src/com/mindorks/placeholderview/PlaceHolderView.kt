// Stand-in for PlaceHolderView (com.mindorks.placeholderview), which no reachable registry serves.
package com.mindorks.placeholderview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mindorks.placeholderview.annotations.Layout
import com.mindorks.placeholderview.annotations.Resolve
import com.mindorks.placeholderview.annotations.View

/**
 * A vertical list of annotated items: each is shown with its @Layout, gets its @View fields bound
 * from that layout and then its @Resolve methods called.
 */
class PlaceHolderView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val items = ArrayList<Any>()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = ItemAdapter()
    }

    fun <T : Any> addView(item: T): PlaceHolderView {
        items.add(item)
        adapter!!.notifyItemInserted(items.size - 1)
        return this
    }

    /** Removes every item. */
    override fun removeAllViews() {
        items.clear()
        adapter?.notifyDataSetChanged()
    }

    private inner class ItemAdapter : Adapter<ViewHolder>() {

        override fun getItemCount() = items.size

        override fun getItemViewType(position: Int) = items[position].javaClass.getAnnotation(Layout::class.java)!!.value

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            object : ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            item.javaClass.declaredFields.filter { it.isAnnotationPresent(View::class.java) }.forEach {
                it.isAccessible = true
                it.set(item, holder.itemView.findViewById(it.getAnnotation(View::class.java)!!.value))
            }
            item.javaClass.declaredMethods.filter { it.isAnnotationPresent(Resolve::class.java) }.forEach {
                it.isAccessible = true
                it.invoke(item)
            }
        }
    }
}
