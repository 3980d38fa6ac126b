/*
 * Shows a flat list of section headings and country rows in one RecyclerView. The layout resource
 * id doubles as the view type, so onCreateViewHolder inflates viewType directly into a plain
 * ViewHolder. Binding looks the child views up again on each bind. setItems replaces the whole
 * list and redraws every row.
 */
package shared.app.utils.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.R
import apk.drivers.domain.models.offlinemaps.MapInstallationState
import shared.app.view.settings.MapHeaderItem
import shared.app.view.settings.maps.download.MapDownloadRow

/**
 * The offline map list: section headings ([MapHeaderItem]) and countries ([MapDownloadRow]).
 */
class MapsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any element that is not a MapHeaderItem is given the download-row layout.
     */
    private var items: List<Any> = emptyList()

    fun setItems(items: ArrayList<Any>) {
        // Keeps the given list itself, not a copy.
        this.items = items
        // Rebinds every row, with no per-item change animations.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) =
        if (items[position] is MapHeaderItem) R.layout.item_map_header else R.layout.item_map_download

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is MapHeaderItem -> view.findViewById<TextView>(R.id.map_header_title).text = item.title
            is MapDownloadRow -> {
                val context = view.context
                view.findViewById<TextView>(R.id.map_download_title).text = item.item.title
                view.findViewById<TextView>(R.id.map_download_size).text =
                    context.getString(R.string.map_size, item.item.size / 1024)
                view.findViewById<TextView>(R.id.map_download_state).text = when (item.item.installationState) {
                    MapInstallationState.INSTALLED -> context.getString(R.string.map_state_installed)
                    MapInstallationState.DOWNLOADING ->
                        context.getString(R.string.map_state_downloading, item.item.downloadProgress)
                    // A country that is not installed shows an empty state text.
                    MapInstallationState.NOT_INSTALLED -> ""
                }
                view.isEnabled = item.enabled
                // Disabled rows are drawn at 40% opacity.
                view.alpha = if (item.enabled) 1f else 0.4f
                // The position is read when the click happens, so it follows later moves; it is
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                view.setOnClickListener { item.listener.onItemClick(holder.adapterPosition) }
            }
        }
    }
}
