/*
 * Shows each voice skin's name and a status label taken from its VoiceSkinStatus. setItems swaps
 * the list and the tap handler together and redraws every row.
 */
package app.core.common.list

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.R
import apk.drivers.navigation.voiceGuidance.VoiceSkinStatus
import app.core.domain.voice.VoiceSkin

/**
 * The voice skins, each with its state; a tap goes to the click handler given with the items.
 */
class VoiceGuidanceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var skins: List<VoiceSkin> = emptyList()
    /**
     * Starts as a no-op and is replaced on each setItems call.
     */
    private var onClick: (VoiceSkin) -> Unit = {}

    fun setItems(skins: List<VoiceSkin>, onClick: (VoiceSkin) -> Unit) {
        this.skins = skins
        // The handler is replaced together with the list, so after the redraw every row's tap goes
        // to the handler given with its current list.
        this.onClick = onClick
        notifyDataSetChanged()
    }

    override fun getItemCount() = skins.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_voice_skin, parent, false)
        ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val skin = skins[position]
        // The views are looked up on every bind because the holder keeps no references to them.
        holder.itemView.findViewById<TextView>(R.id.voice_skin_name).text = skin.name
        holder.itemView.findViewById<TextView>(R.id.voice_skin_status).setText(
            when (skin.status) {
                VoiceSkinStatus.Downloading -> R.string.downloading
                VoiceSkinStatus.Downloaded -> R.string.voice_downloaded
                VoiceSkinStatus.NotDownloaded -> R.string.voice_not_downloaded
                VoiceSkinStatus.Selected -> R.string.voice_selected
            }
        )
        // The listener captures the skin of this bind, so a recycled view reports the skin it now
        // shows.
        holder.itemView.setOnClickListener { onClick(skin) }
    }
}
