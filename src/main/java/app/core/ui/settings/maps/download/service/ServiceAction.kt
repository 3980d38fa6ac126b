package app.core.ui.settings.maps.download.service

import apk.drivers.view.settings.maps.download.bulk.MapDownloadType

/**
 * A request to the map service: its action and the extra that action reads.
 */
data class ServiceAction(
    val action: String,
    val countryId: Int? = null,
    val mapType: MapDownloadType? = null,
    val voiceId: Long? = null
)
