/*
 * Refreshes the voice guidance list whenever the skin list changes, giving the adapter a tap
 * handler that acts on the tapped skin's status.
 */
package app.core.ui.settings.voice

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.R
import apk.drivers.navigation.voiceGuidance.VoiceSkinStatus
import apk.drivers.view.settings.voiceguidance.VoiceGuidanceFragment
import apk.drivers.view.settings.voiceguidance.VoiceGuidanceViewModel
import app.core.common.list.VoiceGuidanceAdapter
import app.core.domain.voice.VoiceSkin

/**
 * Shows the voice skins; tapping one not on the device downloads it, tapping a downloaded one
 * chooses it.
 */
class VoiceGuidanceObserver(private val fragment: VoiceGuidanceFragment) : Observer<List<VoiceSkin>> {

    override fun onChanged(skins: List<VoiceSkin>) {
        // The view model is looked up on each change from the fragment's store, which returns the
        // fragment's existing instance once it has been created.
        val voiceGuidance = ViewModelProvider(fragment)[VoiceGuidanceViewModel::class.java].voiceGuidance
        // The list's adapter must already be set when the first change arrives, since it is cast
        // to VoiceGuidanceAdapter.
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.voice_guidance_list)
        (list.adapter as VoiceGuidanceAdapter).setItems(skins) { skin ->
            when (skin.status) {
                VoiceSkinStatus.NotDownloaded -> voiceGuidance.download(skin.skinId)
                VoiceSkinStatus.Downloaded -> voiceGuidance.selectVoiceSkin(skin.skinId)
                // Skins that are downloading or already selected ignore taps.
                VoiceSkinStatus.Downloading, VoiceSkinStatus.Selected -> Unit
            }
        }
    }
}
