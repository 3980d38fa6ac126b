package apk.drivers.navigation

import app.common.navigation.guidance.NavigationGuidance
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class LiveDataStateUpdater<T>(val liveData: MutableLiveData<HereNavigationViewModel.SettingsState>) : Observer<NavigationGuidance.State> {

    override fun onChanged(navigationState: NavigationGuidance.State) {
        // The !! throws if the value is null, so a settings state must exist before the first update.
        // Rerouting also counts as an active route.
        liveData.value = liveData.value!!.copy(
                currentLanguage = navigationState.language,
                isRouteActive = navigationState.isNavigating || navigationState.isRerouting,
                availableVoiceSkins = navigationState.voiceSkins,
                executeVoiceServiceAction = navigationState.voiceAction
        )
    }
}
