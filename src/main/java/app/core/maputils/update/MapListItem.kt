package app.core.maputils.update

import apk.drivers.domain.models.offlinemaps.MapDownloadItem

/**
 * A section of the offline map list: its heading and its countries.
 */
data class MapListItem(val title: String, val items: List<MapDownloadItem>)
