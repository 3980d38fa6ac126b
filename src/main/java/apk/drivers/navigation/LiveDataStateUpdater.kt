package apk.drivers.navigation

import app.common.navigation.guidance.NavigationGuidance
import o.r.p_2
import o.r.s_2

class LiveDataStateUpdater<T>(val liveData: p_2<HereNavigationViewModel.SettingsState>) : s_2<NavigationGuidance.State> {

    override fun a(navigationState: NavigationGuidance.State) {
        // The !! throws if d() is null, so a settings state must exist before the first update.
        // Rerouting also counts as an active route.
        liveData.k(liveData.d()!!.copy(
                currentLanguage = navigationState.language,
                isRouteActive = navigationState.isNavigating || navigationState.isRerouting,
                availableVoiceSkins = navigationState.voiceSkins,
                executeVoiceServiceAction = navigationState.voiceAction
        ))
    }
}
