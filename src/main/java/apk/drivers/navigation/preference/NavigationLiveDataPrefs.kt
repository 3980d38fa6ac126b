package apk.drivers.navigation.preference

import apk.drivers.navigation.model.NightMode
import com.chibatching.kotpref.KotprefModel

object NavigationLiveDataPrefs : KotprefModel() {

    /**
     * Defaults to Off, the same name and default as NavigationPrefs.selectedNighMode.
     */
    var selectedNighMode by enumValuePref(NightMode.Off)

}
