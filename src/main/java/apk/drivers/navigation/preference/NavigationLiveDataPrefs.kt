package apk.drivers.navigation.preference

import apk.drivers.navigation.model.NightMode
import q.c.a.c
import q.c.a.g.a

object NavigationLiveDataPrefs : c() {

    /**
     * Defaults to Off, the same name and default as NavigationPrefs.selectedNighMode.
     */
    var selectedNighMode by a(NightMode::class, NightMode.Off, null, commitAllPropertiesByDefault)

}
