package app.core.map.message

import apk.drivers.service.messages.InfoMessageType
import apk.drivers.service.messages.MapsServiceError

/**
 * What the map service reports to the main screen.
 */
sealed class MapLoadMessage {
    data class Info(val type: InfoMessageType) : MapLoadMessage()
    data class Error(val error: MapsServiceError) : MapLoadMessage()
}
