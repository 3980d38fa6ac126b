/*
 * Lists the error outcomes reported for map work, each carrying the string resource used to
 * display it.
 */
package apk.drivers.service.messages

import androidx.annotation.StringRes
import apk.drivers.R

enum class MapsServiceError(@StringRes val stringId: Int) {
    UNKNOWN_ERROR(R.string.unexpected_server_error),
    COUNTRIES_LIST_DOWNLOAD_UNSUCCESSFUL(R.string.settings_map_countries_list_download_unsuccessful),
    COUNTRIES_LIST_IS_EMPTY(R.string.settings_map_countries_list_is_empty),
    COUNTRY_DOWNLOAD_FAILED(R.string.map_download_failure)
}
