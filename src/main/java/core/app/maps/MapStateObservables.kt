package core.app.maps

import apk.drivers.cache.models.offlinemaps.MapInstallationStateCached
import apk.drivers.cache.models.offlinemaps.OfflineMapCached
import app.core.domain.voice.VoiceGuidance
import app.core.map.utils.MapUtilsBus
import app.core.maputils.update.MapUpdateState
import app.core.ui.settings.maps.download.prefs.MapDownloadPrefs
import com.here.android.mpa.odml.MapPackage
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The state the map service's jobs leave: the cached offline map list, the update state on the
 * bus and in the download preferences, and the voice skins.
 */
class MapStateObservables(
    val mapUtilsBus: MapUtilsBus,
    private val downloadPrefs: MapDownloadPrefs,
    val voiceGuidance: VoiceGuidance
) {
    private val offlineMaps = BehaviorSubject.create<List<OfflineMapCached>>()

    fun offlineMaps(): Observable<List<OfflineMapCached>> = offlineMaps.hide()

    /** Caches the countries of the loader's catalogue as they are now. */
    fun saveMapList(root: MapPackage) = synchronized(this) {
        offlineMaps.onNext(root.children.map {
            OfflineMapCached(
                countryId = it.id,
                title = it.title,
                size = it.size,
                installationState = if (it.installationState == MapPackage.InstallationState.INSTALLED)
                    MapInstallationStateCached.INSTALLED else MapInstallationStateCached.NOT_INSTALLED,
                downloadProgress = 0
            )
        })
    }

    /** Marks the countries of [countryIds] not yet installed as downloading, at [progress] percent. */
    fun mapsDownloading(countryIds: List<Int>, progress: Int) = changeMaps {
        if (it.countryId in countryIds && it.installationState != MapInstallationStateCached.INSTALLED)
            it.copy(installationState = MapInstallationStateCached.DOWNLOADING, downloadProgress = progress)
        else it
    }

    /** Puts the countries still downloading back to not installed. */
    fun downloadStopped() = changeMaps {
        if (it.installationState == MapInstallationStateCached.DOWNLOADING)
            it.copy(installationState = MapInstallationStateCached.NOT_INSTALLED, downloadProgress = 0)
        else it
    }

    fun updateAvailable(available: Boolean) = mapUtilsBus.mapUpdate(MapUpdateState.Available(available))

    /** An update starts: the screen stores it as pending and locks the maps. */
    fun updateStarted() = mapUtilsBus.mapUpdate(MapUpdateState.Pending(0))

    fun updateProgress(progress: Int) {
        downloadPrefs.mapUpdateProgress = progress
        mapUtilsBus.mapUpdate(MapUpdateState.Progress(progress))
    }

    /** The update ended; when it failed it is still available. */
    fun updateFinished(success: Boolean) {
        downloadPrefs.isMapsUpdating = false
        mapUtilsBus.mapUpdate(MapUpdateState.Enabled(true))
        mapUtilsBus.mapUpdate(MapUpdateState.Available(!success))
    }

    private fun changeMaps(change: (OfflineMapCached) -> OfflineMapCached) = synchronized(this) {
        offlineMaps.value?.let { maps -> offlineMaps.onNext(maps.map(change)) }
    }
}
