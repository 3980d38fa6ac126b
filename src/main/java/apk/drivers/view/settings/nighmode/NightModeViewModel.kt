/*
 * Holds the night mode screen state. Init reads the mode stored in NavigationPrefs and posts it
 * wrapped in an Event, while setNightMode writes a new mode to the prefs. Both paths go through
 * reduce, which switches on the sealed Action.
 */
package apk.drivers.view.settings.nighmode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import apk.drivers.navigation.model.NightMode
import apk.drivers.navigation.preference.NavigationPrefs

import app.core.util.Event

class NightModeViewModel(
    private val navigationPrefs: NavigationPrefs
) : ViewModel() {

    /**
     * Starts non-null with a null mode, which keeps the !! in reduce from failing.
     */
    val viewState = MutableLiveData(ViewState())

    init {
        reduce(Action.ReceivedNightMode(navigationPrefs.nightMode))
    }

    private fun reduce(action: Action) {
        when (action) {
            is Action.ReceivedNightMode -> {
                // postValue delivers later on the main thread, so observers first see the empty
                // initial state.
                viewState.postValue(viewState.value!!.copy(
                    savedNightMode = Event(action.mode)
                ))
            }
            is Action.SelectedNewNightMode -> {
                // Only persists the mode, and viewState stays unchanged.
                navigationPrefs.nightMode = action.mode
            }
        }
    }

    fun setNightMode(mode: NightMode) {
        reduce(Action.SelectedNewNightMode(mode))
    }

    data class ViewState(
        val savedNightMode: Event<NightMode>? = null
    )

    sealed class Action {
        data class SelectedNewNightMode(val mode: NightMode) : Action()
        data class ReceivedNightMode(val mode: NightMode) : Action()
    }
}
