package app.core.maputils.update

/**
 * What the map service reports about the map data update.
 */
sealed class MapUpdateState {
    /** An update runs, at [value] percent; the screen restores it from the download preferences. */
    data class Pending(val value: Int) : MapUpdateState()

    /** Whether the maps may be changed (downloads, deletes, the update) now. */
    data class Enabled(val enabled: Boolean) : MapUpdateState()

    /** Whether an update of the map data is available. */
    data class Available(val isVisible: Boolean) : MapUpdateState()

    /** The running update is at [progress] percent. */
    data class Progress(val progress: Int) : MapUpdateState()
}
