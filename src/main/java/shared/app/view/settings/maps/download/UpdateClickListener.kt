package shared.app.view.settings.maps.download

import android.view.View
import androidx.lifecycle.ViewModelProvider
import apk.drivers.view.settings.maps.download.MapsDownloadFragment
import apk.drivers.view.settings.maps.download.MapsDownloadViewModel
import app.core.ui.settings.maps.download.service.ServiceAction

/**
 * The update button: runs the map data update when [enabled] (maps not locked, on Wi-Fi).
 */
class UpdateClickListener(private val fragment: MapsDownloadFragment, private val enabled: Boolean) :
    View.OnClickListener {

    override fun onClick(view: View) {
        if (!enabled) return
        ViewModelProvider(fragment)[MapsDownloadViewModel::class.java].handleAction(
            MapsDownloadViewModel.Action.StartService(listOf(ServiceAction("update_maps")))
        )
    }
}
