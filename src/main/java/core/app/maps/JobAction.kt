package core.app.maps

/**
 * A job of the map service; jobs run one at a time in the order asked.
 */
sealed class JobAction {
    object GetMapList : JobAction()
    object UpdateMaps : JobAction()
    object CheckForUpdate : JobAction()
    object GetVoiceList : JobAction()
    data class DownloadCountry(val countryId: Int) : JobAction()
    data class DownloadBulkMaps(val countryIds: List<Int>) : JobAction()
    data class DownloadSkin(val voiceId: Long) : JobAction()
    data class DeleteCountry(val countryId: Int) : JobAction()
}

/**
 * A finished job and the message it leaves for the main screen, if any.
 */
class JobResult(val action: JobAction, val message: app.core.map.message.MapLoadMessage?)
