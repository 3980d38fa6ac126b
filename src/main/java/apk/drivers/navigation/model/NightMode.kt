/*
 * Night mode choices, each holding a string resource ID for its label.
 */
package apk.drivers.navigation.model

import apk.drivers.R

enum class NightMode(
    val resId: Int
) {
    Automatic(resId = R.string.night_mode_automatic),
    On(resId = R.string.night_mode_on),
    Off(resId = R.string.night_mode_off)
}
