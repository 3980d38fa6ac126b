/*
 * Lists the informational messages about map and voice downloads and updates, each carrying the
 * string resource used to show it.
 */
package apk.drivers.service.messages

import androidx.annotation.StringRes
import apk.drivers.R

enum class InfoMessageType(@StringRes val stringId: Int) {
    MAP_DOWNLOAD_SUCCESS(R.string.map_download_success),
    MAPS_UPDATE_SUCCESS(R.string.map_update_success),
    MAPS_UPDATE_FAILURE(R.string.map_update_failure),
    VOICE_DOWNLOAD_SUCCESS(R.string.voice_download_success),
    VOICE_DOWNLOAD_FAILURE(R.string.nav_settings_language_download_failure)
}
