/*
 * Applies each SettingsState to the navigation screen and its HERE map. Traffic and truck
 * restrictions are read with peekContent, so they are applied again on every emission. The
 * language picker is read with contentIfNotHandled and opens only when that yields a value. A null
 * field is skipped and leaves the earlier setting as it was, and nothing runs once the fragment
 * has no view.
 */
package shared.drivers.navigation

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import apk.drivers.R
import apk.drivers.navigation.HereNavigationFragment
import apk.drivers.navigation.HereNavigationViewModel.SettingsState
import apk.drivers.navigation.NavigationSettingAction
import apk.drivers.navigation.model.NavigationViewType
import apk.drivers.navigation.view.VoiceGuidanceLanguage
import apk.drivers.navigation.voiceGuidance.VoiceSkinStatus
import app.core.task.DialogCancelListener
import app.core.domain.voice.VoiceSkin
import com.here.android.mpa.mapping.Map

/**
 * Applies the navigation settings to the screen and its map: traffic, truck restrictions, voice
 * guidance, day or night scheme, the voice language and its picker.
 */
class SettingsObserver(
    private val fragment: HereNavigationFragment,
    private val map: Map
) : Observer<SettingsState> {

    override fun onChanged(state: SettingsState) {
        val view = fragment.view ?: return
        state.showTraffic?.peekContent()?.let { HereNavigationFragment.applyTrafficState(fragment, map, it) }
        state.truckRestrictions?.peekContent()?.let { HereNavigationFragment.applyRestrictionsState(fragment, map, it) }
        state.voiceGuidance?.let { HereNavigationFragment.applyVoiceGuidanceState(fragment, it) }
        // Only Night selects the night scheme; any other view type falls back to the day scheme.
        state.navigationViewType?.let { map.setMapScheme(if (it == NavigationViewType.Night) NIGHT_SCHEME else DAY_SCHEME) }
        state.currentLanguage?.let { view.findViewById<VoiceGuidanceLanguage>(R.id.nav_bottom_sheet_language).setLanguageText(it) }
        // The picker is built from availableVoiceSkins of the same state that requested it.
        state.showLanguagePicker?.contentIfNotHandled()?.let { pickLanguage(state.availableVoiceSkins) }
    }

    /** Offers the skins on the device. */
    private fun pickLanguage(skins: List<VoiceSkin>) {
        // Only skins with the status Downloaded or Selected are listed. The index the dialog
        // returns points into this filtered list, not into the full skins list.
        val local = skins.filter { it.status == VoiceSkinStatus.Downloaded || it.status == VoiceSkinStatus.Selected }
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.voice_language)
            .setItems(local.map { it.name }.toTypedArray()) { _, which ->
                fragment.viewModel.onSettingAction(NavigationSettingAction.LanguageSelected(local[which]))
            }
            .setNegativeButton(R.string.cancel, DialogCancelListener)
            .show()
    }

    private companion object {
        /**
         * Scheme names passed to the map's setMapScheme.
         */
        const val DAY_SCHEME = "trucknav.day"
        const val NIGHT_SCHEME = "trucknav.night"
    }
}
