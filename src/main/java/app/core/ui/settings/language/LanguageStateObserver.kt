package app.core.ui.settings.language

import androidx.lifecycle.Observer
import apk.drivers.view.settings.language.LanguageFragment
import apk.drivers.view.settings.language.LanguageViewModel

/**
 * Lists the languages; after a choice the screen is built again in the chosen language.
 */
class LanguageStateObserver(private val fragment: LanguageFragment) : Observer<LanguageViewModel.ViewState> {

    override fun onChanged(state: LanguageViewModel.ViewState) {
        fragment.adapter.items = state.languageDisplayableList
        state.recreate?.getContentIfNotHandled()?.let { fragment.requireActivity().recreate() }
    }
}
