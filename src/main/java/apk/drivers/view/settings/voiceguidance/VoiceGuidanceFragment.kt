/*
 * Sets up the voice guidance settings screen. Once the view exists, the toolbar's back action pops
 * the navigation back stack and the adapter is attached to a vertical list. The view model's voice
 * guidance options are then observed through a VoiceGuidanceObserver bound to the view lifecycle.
 */
package apk.drivers.view.settings.voiceguidance

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.R
import apk.drivers.utils.view.DriverToolbar
import app.core.common.list.VoiceGuidanceAdapter
import app.core.ui.common.BaseFragment
import app.core.ui.settings.voice.VoiceGuidanceObserver

class VoiceGuidanceFragment : BaseFragment(R.layout.fragment_voice_guidance) {
    private val viewModel: VoiceGuidanceViewModel by viewModels()
    /**
     * The adapter is created with the fragment rather than with its view, so the same instance is
     * reattached whenever the view is recreated.
     */
    private val adapter = VoiceGuidanceAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<DriverToolbar>(R.id.voice_guidance_toolbar)
            .setBackClickListener { findNavController().popBackStack() }

        val list = requireView().findViewById<RecyclerView>(R.id.voice_guidance_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter

        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, so updates
        // never arrive for a detached list.
        viewModel.voiceGuidance.options.observe(viewLifecycleOwner, VoiceGuidanceObserver(this))
    }
}
