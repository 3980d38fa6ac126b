package app.common.navigation.guidance

import app.core.domain.voice.VoiceSkin
import app.core.ui.settings.maps.download.service.ServiceAction
import app.core.common.model.Language
import app.core.util.Event

/**
 * Voice guidance during navigation.
 */
class NavigationGuidance {

    /** Its voice language and skins, whether a route is followed or replanned, and a voice job to run. */
    data class State(
        val language: Language?,
        val isNavigating: Boolean,
        val isRerouting: Boolean,
        val voiceSkins: List<VoiceSkin>,
        val voiceAction: Event<ServiceAction>?
    )
}
