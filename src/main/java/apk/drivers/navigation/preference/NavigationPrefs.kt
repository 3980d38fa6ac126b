/*
 * Holds navigation settings as Kotpref properties backed by shared preferences, each returning its
 * default until written. All four toggles default to false, the language to "en" and night mode to
 * Off.
 */
package apk.drivers.navigation.preference

import apk.drivers.navigation.model.NightMode
import com.chibatching.kotpref.KotprefModel

class NavigationPrefs : KotprefModel() {

    var truckRestrictionsPref by booleanPref(default = false)

    var showTrafficPref by booleanPref(default = false)

    var voiceGuidancePref by booleanPref(default = false)

    var selectedGuidanceLanguage by stringPref("en")

    var selectedGuidanceLanguageId by longPref(10101L)

    var shouldChangeVoiceGuidanceLanguage by booleanPref(false)

    /**
     * Night mode
     */
    var nightMode by enumValuePref(NightMode.Off)
}
