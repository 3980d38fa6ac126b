/*
 * Builds an explicit intent to HereMapUtilService with the action's string and adds only the
 * extras that are non-null. It starts the service with startForegroundService, which from API 26
 * obliges the service to call startForeground promptly.
 */
package helpers.android.app.extensions

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import apk.drivers.service.HereMapUtilService
import app.core.ui.settings.maps.download.service.ServiceAction

/**
 * Asks the map service for [action], with the extra that action reads.
 */
fun Context.startMapService(action: ServiceAction) {
    val intent = Intent(this, HereMapUtilService::class.java).setAction(action.action)
    action.countryId?.let { intent.putExtra("country_id", it) }
    action.mapType?.let { intent.putExtra("bulk_map_type", it) }
    action.voiceId?.let { intent.putExtra("voice_id", it) }
    ContextCompat.startForegroundService(this, intent)
}
