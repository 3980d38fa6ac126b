package apk.drivers.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import apk.drivers.navigation.voiceGuidance.VoiceSkinStatus
import app.core.common.model.Language
import app.core.domain.voice.VoiceGuidance

/**
 * The voice skins as the navigation screen's settings show them: the skins, the chosen one's
 * language and whether one is downloading.
 */
val VoiceGuidance.skinsLiveData: LiveData<HereNavigationViewModel.SettingsState>
    get() = Transformations.map(options) { skins ->
        HereNavigationViewModel.SettingsState(
            currentLanguage = skins.firstOrNull { it.status == VoiceSkinStatus.Selected }
                ?.let { Language(it.languageCode, it.name) },
            isLanguageDownloading = skins.any { it.status == VoiceSkinStatus.Downloading },
            availableVoiceSkins = skins
        )
    }
