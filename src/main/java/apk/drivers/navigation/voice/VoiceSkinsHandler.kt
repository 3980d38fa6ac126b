package apk.drivers.navigation.voice

import apk.drivers.navigation.voiceGuidance.VoiceSkinStatus
import app.core.domain.voice.VoiceGuidance
import app.core.domain.voice.VoiceSkin
import io.reactivex.functions.Consumer

/**
 * Guidance starts speaking with the voice skin chosen in the settings, when there is one.
 */
class VoiceSkinsHandler(private val voiceGuidance: VoiceGuidance) : Consumer<List<VoiceSkin>> {
    override fun accept(skins: List<VoiceSkin>) {
        skins.firstOrNull { it.status == VoiceSkinStatus.Selected }?.let { voiceGuidance.selectVoiceSkin(it.skinId) }
    }
}
