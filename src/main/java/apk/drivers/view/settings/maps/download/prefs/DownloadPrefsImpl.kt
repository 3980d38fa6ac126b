/*
 * Kotpref-backed storage for the maps-updating flag and update progress, exposed through
 * MapDownloadPrefs and defaulting to false and 0.
 */
package apk.drivers.view.settings.maps.download.prefs

import com.chibatching.kotpref.KotprefModel

import app.core.ui.settings.maps.download.prefs.MapDownloadPrefs

class DownloadPrefsImpl : KotprefModel(), MapDownloadPrefs {

    override var isMapsUpdating by booleanPref(false)
    override var mapUpdateProgress by intPref(0)
}
