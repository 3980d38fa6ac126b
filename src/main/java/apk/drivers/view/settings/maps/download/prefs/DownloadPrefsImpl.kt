package apk.drivers.view.settings.maps.download.prefs

import com.chibatching.kotpref.KotprefModel

import core.app.ui.common.prefs.maps.download.DownloadPrefs

class DownloadPrefsImpl : KotprefModel(), DownloadPrefs {

    /**
     * Both values persist through Kotpref; unset keys read as false and 0.
     */
    override var isMapsUpdating by booleanPref(false)
    override var mapUpdateProgress by intPref(0)
}
