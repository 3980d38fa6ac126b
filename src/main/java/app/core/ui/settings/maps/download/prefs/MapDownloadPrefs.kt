package app.core.ui.settings.maps.download.prefs

/**
 * The stored state of a map data update, so a screen opened while it runs can restore it.
 */
interface MapDownloadPrefs {
    var isMapsUpdating: Boolean
    var mapUpdateProgress: Int

    fun hasPendingUpdate(): Boolean = isMapsUpdating

    fun pendingUpdate(): Int = mapUpdateProgress

    fun savePendingUpdate(progress: Int) {
        isMapsUpdating = true
        mapUpdateProgress = progress
    }
}
