/*
 * Builds the language screen state: a title plus one row per available language, with the saved
 * locale marked active. Picking a row writes the locale and voice guidance preferences, then
 * rebuilds the rows and emits a recreate event.
 */
package apk.drivers.view.settings.language

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import apk.drivers.R
import apk.drivers.navigation.preference.NavigationPrefs
import apk.drivers.repository.data.ApplicationPreferences
import app.core.common.LocaleManager
import app.core.util.SimpleEvent
import app.core.common.list.Displayable
import app.core.common.model.Language
import app.core.ui.settings.TitleDisplayable
import app.core.ui.settings.language.LanguageViewDisplayable

class LanguageViewModel(
    private val localeManager: LocaleManager,
    private val applicationPreferences: ApplicationPreferences,
    private val navigationPrefs: NavigationPrefs
) : ViewModel() {
    /**
     * Cached so a Recreate action can rebuild the rows without asking localeManager again.
     */
    private var languages: List<Language> = emptyList()
    val state: MutableLiveData<ViewState> = MutableLiveData(ViewState())

    /**
     * Declared after state, so state already holds a ViewState when the non-null assertion runs.
     */
    init {
        handleAction(LanguageAction.ReceivedAvailableLanguages(localeManager.getAvailableLanguages()))
    }

    data class ViewState(
        val languageDisplayableList: List<Displayable> = listOf(),
        val recreate: SimpleEvent? = null
    )

    fun toDisplayableItems(list: List<Language>) : List<Displayable> {
        val lastSavedLocale: String = applicationPreferences.lastSavedLocale
        /**
         * Preferences are written before Recreate so the rebuilt list reads the new
         * lastSavedLocale and marks the chosen row active.
         */
        val onClick = { languageItem : Language ->
            applicationPreferences.lastSavedLocale = languageItem.code
            navigationPrefs.shouldChangeVoiceGuidanceLanguage = true
            navigationPrefs.selectedGuidanceLanguage = languageItem.code
            handleAction(LanguageAction.Recreate)
        }
        val items = mutableListOf<Displayable>()
        items.add(TitleDisplayable(R.string.language_dialog_title))
        /**
         * For codes en and de with de saved, the result is the title, en inactive, then de active;
         * a saved code matching none leaves every row inactive.
         */
        list.forEach { language ->
            val activate = language.code == lastSavedLocale
            items.add(LanguageViewDisplayable(language, activate) { onClick(language) })
        }
        return items
    }

    fun handleAction(action: LanguageAction) {
        when (action) {
            is LanguageAction.ReceivedAvailableLanguages -> {
                languages = action.languages
                state.value = state.value!!.copy(languageDisplayableList = toDisplayableItems(action.languages))
            }
            LanguageAction.Recreate -> {
                // A fresh SimpleEvent each time, so every pick produces a new recreate signal.
                state.value = state.value!!.copy(languageDisplayableList = toDisplayableItems(languages), recreate = SimpleEvent())
            }
        }
    }

    sealed class LanguageAction {
        data class ReceivedAvailableLanguages(val languages:List<Language>) : LanguageAction()
        object Recreate : LanguageAction()
    }

}
