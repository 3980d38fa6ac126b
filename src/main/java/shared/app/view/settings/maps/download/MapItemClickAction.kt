/*
 * Turns a row's action into a request to the screen's view model. DOWNLOAD starts the map service
 * with one "download_country" request for the item's id. DELETE deletes nothing here: it asks the
 * view model to show a confirmation first.
 */
package shared.app.view.settings.maps.download

import androidx.lifecycle.ViewModelProvider
import apk.drivers.domain.models.offlinemaps.MapDownloadItem
import apk.drivers.view.settings.maps.download.MapItemActions
import apk.drivers.view.settings.maps.download.MapsDownloadFragment
import apk.drivers.view.settings.maps.download.MapsDownloadViewModel
import app.core.ui.settings.maps.download.service.ServiceAction

/**
 * Downloads a country, or asks to confirm deleting it, through the screen's view model.
 */
class MapItemClickAction(private val fragment: MapsDownloadFragment) {

    operator fun invoke(item: MapDownloadItem, action: MapItemActions) {
        // ViewModelProvider keyed on the fragment returns the instance held in that fragment's
        // store, so every tap reaches the same view model rather than creating a new one.
        val viewModel = ViewModelProvider(fragment)[MapsDownloadViewModel::class.java]
        viewModel.handleAction(
            when (action) {
                MapItemActions.DOWNLOAD -> MapsDownloadViewModel.Action.StartService(
                    listOf(ServiceAction("download_country", item.id))
                )
                MapItemActions.DELETE -> MapsDownloadViewModel.Action.ShowMapDeleteConfirmation(item)
            }
        )
    }
}
