/*
 * Turns cached offline maps into titled list sections: installed maps first, then the rest, each
 * sorted by title.
 */
package app.core.ui.settings.maps.download

import android.content.Context
import apk.drivers.R
import apk.drivers.cache.models.offlinemaps.OfflineMapCached
import apk.drivers.domain.models.offlinemaps.MapDownloadItem
import apk.drivers.domain.models.offlinemaps.MapInstallationState
import app.core.maputils.update.MapListItem

/**
 * Sorts the cached maps into the downloaded ones and the others, each by title; empty sections
 * are left out.
 */
class MapListConversionUseCase(private val context: Context) {

    fun execute(maps: List<OfflineMapCached>): List<MapListItem> {
        // Sorting before the partition keeps title order inside both sections, because partition
        // preserves order.
        val items = maps.sortedBy { it.title }.map {
            // The installation state is carried over by enum name, so both enums must share
            // constant names; valueOf throws otherwise.
            MapDownloadItem(
                it.countryId, it.title, it.size,
                MapInstallationState.valueOf(it.installationState.name), it.downloadProgress
            )
        }
        val (installed, available) = items.partition { it.installationState == MapInstallationState.INSTALLED }
        // A section with no maps is dropped; for example, when nothing is installed only the
        // available section is returned.
        return listOf(R.string.maps_installed to installed, R.string.maps_available to available)
            .filter { it.second.isNotEmpty() }
            .map { MapListItem(context.getString(it.first), it.second) }
    }
}
