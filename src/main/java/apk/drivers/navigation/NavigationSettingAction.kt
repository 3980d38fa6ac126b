package apk.drivers.navigation

import apk.drivers.navigation.model.NightMode
import app.core.domain.voice.VoiceSkin

/**
 * What the driver changes in the navigation settings. A toggle carries the switch's state before
 * the tap.
 */
sealed class NavigationSettingAction {
    data class TruckRestrictionsToggle(val value: Boolean) : NavigationSettingAction()
    data class TrafficToggle(val value: Boolean) : NavigationSettingAction()
    data class VoiceGuidanceToggle(val value: Boolean) : NavigationSettingAction()
    object LanguagePickerOpen : NavigationSettingAction()
    data class LanguageSelected(val voiceSkin: VoiceSkin) : NavigationSettingAction()
    data class NightModeChanged(val mode: NightMode) : NavigationSettingAction()
}
