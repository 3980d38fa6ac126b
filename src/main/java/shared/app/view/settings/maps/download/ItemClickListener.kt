package shared.app.view.settings.maps.download

import apk.drivers.domain.models.offlinemaps.MapInstallationState
import apk.drivers.view.settings.maps.download.MapItemActions

/**
 * A tap on the row at a position of the displayed [items]: a country not installed is downloaded,
 * an installed one deleted; nothing while the maps are locked or off Wi-Fi, or while it downloads.
 */
class ItemClickListener(
    private val items: ArrayList<Any>,
    private val enabled: Boolean,
    private val action: MapItemClickAction
) {
    fun onItemClick(position: Int) {
        val item = (items.getOrNull(position) as? MapDownloadRow)?.item ?: return
        if (!enabled) return
        when (item.installationState) {
            MapInstallationState.NOT_INSTALLED -> action(item, MapItemActions.DOWNLOAD)
            MapInstallationState.INSTALLED -> action(item, MapItemActions.DELETE)
            MapInstallationState.DOWNLOADING -> Unit
        }
    }
}
