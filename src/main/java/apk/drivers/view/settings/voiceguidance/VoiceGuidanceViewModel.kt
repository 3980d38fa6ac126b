/*
 * Exposes voice guidance to the screen and clears its subscriptions when the view model is
 * discarded.
 */
package apk.drivers.view.settings.voiceguidance

import androidx.lifecycle.ViewModel
import app.core.domain.voice.VoiceGuidance

class VoiceGuidanceViewModel(
    val voiceGuidance: VoiceGuidance
) : ViewModel() {

    override fun onCleared() {
        voiceGuidance.subscriptions.clear()
    }
}
