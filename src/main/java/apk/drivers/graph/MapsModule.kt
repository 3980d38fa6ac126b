package apk.drivers.graph

import apk.drivers.view.settings.maps.download.prefs.DownloadPrefsImpl
import app.core.domain.offlinemaps.usecase.GetOfflineMapListUseCase
import app.core.domain.voice.VoiceGuidance
import app.core.ui.settings.maps.download.MapListConversionUseCase
import app.core.ui.settings.maps.download.prefs.MapDownloadPrefs
import com.here.android.mpa.guidance.VoiceCatalog
import com.here.android.mpa.odml.MapLoader
import core.app.maps.MapStateObservables
import core.app.maps.notification.MapNotificationObservables
import core.app.maps.observables.MapActionObservables
import core.app.maps.observables.MapDownloadObservables

/**
 * Offline maps, voice guidance and the map service's parts.
 */
object MapsModule : GraphModule {

    /**
     * Registers the offline-map and voice objects: the HERE map loader and voice catalog, the
     * download preferences, voice guidance, the map service's observables and the map-list use
     * cases. Some constructors take the graph's context directly, and the others get their
     * arguments by type from the graph.
     */
    override fun register(graph: AppGraph) = with(graph) {
        provide(MapLoader::class.java) { MapLoader() }
        provide(VoiceCatalog::class.java) { VoiceCatalog() }
        // Whoever asks for the MapDownloadPrefs interface gets DownloadPrefsImpl.
        provide(MapDownloadPrefs::class.java) { DownloadPrefsImpl() }
        // The two arguments after context are looked up by their parameter types when
        // VoiceGuidance is first requested.
        provide(VoiceGuidance::class.java) { VoiceGuidance(context, get(), get()) }
        // Built once, so every consumer of the map state shares the same observables.
        provide(MapStateObservables::class.java) { MapStateObservables(get(), get(), get()) }
        provide(MapActionObservables::class.java) { MapActionObservables(get(), get()) }
        provide(MapDownloadObservables::class.java) { MapDownloadObservables(get()) }
        provide(MapNotificationObservables::class.java) { MapNotificationObservables(context) }
        provide(GetOfflineMapListUseCase::class.java) { GetOfflineMapListUseCase(get()) }
        provide(MapListConversionUseCase::class.java) { MapListConversionUseCase(context) }
    }
}
