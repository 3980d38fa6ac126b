package apk.drivers.navigation.preference

import apk.drivers.navigation.model.NightMode
import com.chibatching.kotpref.KotprefModel

object NavigationLiveDataPrefs : KotprefModel() {

    /**
     * Defaults to Off, the same default as NavigationPrefs.nightMode.
     */
    var selectedNighMode by enumValuePref(NightMode.Off)

}
