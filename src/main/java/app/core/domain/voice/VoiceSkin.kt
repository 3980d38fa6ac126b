package app.core.domain.voice

import apk.drivers.navigation.voiceGuidance.VoiceSkinStatus

/**
 * A voice guidance skin (one language's voice) and whether it is on the device or chosen.
 */
data class VoiceSkin(
    val skinId: Long,
    val languageCode: String,
    val name: String,
    val status: VoiceSkinStatus
)
