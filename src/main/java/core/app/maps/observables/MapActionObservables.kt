/*
 * Wraps MapLoader's listener callbacks and VoiceCatalog's callbacks as Rx sources. The map list
 * and the update check go through the shared operation helper, which registers a listener, starts
 * the call and ends on the matching callback. The voice sources call the catalogue directly. Every
 * failure becomes a MapLoaderException; voice failures carry a null code, so they never count as a
 * cancel.
 */
package core.app.maps.observables

import com.here.android.mpa.guidance.VoiceCatalog
import com.here.android.mpa.guidance.VoicePackage
import com.here.android.mpa.odml.MapLoader
import com.here.android.mpa.odml.MapPackage
import core.app.maps.MapLoaderException
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The map list, the update check and the voice catalogue, as Rx sources.
 */
class MapActionObservables(private val mapLoader: MapLoader, private val voiceCatalog: VoiceCatalog) {

    fun mapPackages(): Single<MapPackage> = mapLoader.operation({ getMapPackages() }) { emitter ->
        object : MapLoader.Listener {
            // A null root or any code other than OPERATION_SUCCESSFUL fails the Single.
            override fun onGetMapPackagesComplete(rootMapPackage: MapPackage?, resultCode: MapLoader.ResultCode) =
                emitter.complete(rootMapPackage, resultCode)
        }
    }

    fun checkForUpdate(): Single<Boolean> = mapLoader.operation({ checkForMapDataUpdate() }) { emitter ->
        object : MapLoader.Listener {
            // Only the flag is kept; the two version strings are dropped.
            override fun onCheckForUpdateComplete(
                updateAvailable: Boolean, currentMapVersion: String, newestMapVersion: String,
                resultCode: MapLoader.ResultCode
            ) = emitter.complete(updateAvailable, resultCode)
        }
    }

    /**
     * tryOnError does nothing once the Single is disposed, so a late catalogue error is not routed
     * to the global Rx error handler.
     */
    fun voicePackages(): Single<List<VoicePackage>> = Single.create { emitter ->
        voiceCatalog.downloadCatalog { error ->
            if (error == VoiceCatalog.Error.NONE) emitter.onSuccess(voiceCatalog.catalogList)
            else emitter.tryOnError(MapLoaderException(null))
        }
    }

    fun downloadVoice(id: Long): Completable = Completable.create { emitter ->
        val started = voiceCatalog.downloadVoice(id) { error ->
            if (error == VoiceCatalog.Error.NONE) emitter.onComplete() else emitter.tryOnError(MapLoaderException(null))
        }
        // A false return means the download never began and no callback will come, so the
        // Completable fails here instead of waiting forever.
        if (!started) emitter.tryOnError(MapLoaderException(null))
    }
}
