package shared.app.view.settings.maps.download

import apk.drivers.domain.models.offlinemaps.MapDownloadItem

/**
 * A country of the offline map list; tapping it goes to [listener] when [enabled].
 */
class MapDownloadRow(val item: MapDownloadItem, val enabled: Boolean, val listener: ItemClickListener)
