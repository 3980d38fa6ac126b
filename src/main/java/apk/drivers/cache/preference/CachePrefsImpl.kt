/*
 * Keeps the tasks cache time in Kotpref preferences, which read 0 until first written.
 */
package apk.drivers.cache.preference

import app.core.cache.preference.CachePrefs
import com.chibatching.kotpref.KotprefModel

class CachePrefsImpl : KotprefModel(), CachePrefs {

    override var tasksCacheTime: Long by longPref(default = 0L)

}
