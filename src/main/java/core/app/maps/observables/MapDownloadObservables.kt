/*
 * Each method starts one MapLoader operation through the shared operation helper. It succeeds with
 * the root MapPackage as the loader reports it afterwards, which the jobs store with saveMapList.
 * Install and update forward the loader's progress percentages to the caller's callback as they
 * arrive. Uninstall reports no progress. A refused start or a non-successful result code fails the
 * Single with a MapLoaderException.
 */
package core.app.maps.observables

import com.here.android.mpa.odml.MapLoader
import com.here.android.mpa.odml.MapPackage
import io.reactivex.Single

/**
 * Installing and removing countries and updating the map data, as Rx sources that end with the
 * catalogue as it is afterwards; [onProgress] gets the percentage done.
 */
class MapDownloadObservables(private val mapLoader: MapLoader) {

    fun install(countryIds: List<Int>, onProgress: (Int) -> Unit): Single<MapPackage> =
        mapLoader.operation({ installMapPackages(countryIds) }) { emitter ->
            object : MapLoader.Listener {
                // Passed through unchanged, so the values are whatever the loader reports, e.g. 0
                // to 100.
                override fun onProgress(progressPercentage: Int) = onProgress(progressPercentage)
                override fun onInstallMapPackagesComplete(rootMapPackage: MapPackage?, resultCode: MapLoader.ResultCode) =
                    emitter.complete(rootMapPackage, resultCode)
            }
        }

    fun uninstall(countryIds: List<Int>): Single<MapPackage> =
        mapLoader.operation({ uninstallMapPackages(countryIds) }) { emitter ->
            object : MapLoader.Listener {
                override fun onUninstallMapPackagesComplete(rootMapPackage: MapPackage?, resultCode: MapLoader.ResultCode) =
                    emitter.complete(rootMapPackage, resultCode)
            }
        }

    /**
     * Takes no ids: the loader updates the map data as a whole.
     */
    fun update(onProgress: (Int) -> Unit): Single<MapPackage> =
        mapLoader.operation({ performMapDataUpdate() }) { emitter ->
            object : MapLoader.Listener {
                override fun onProgress(progressPercentage: Int) = onProgress(progressPercentage)
                override fun onPerformMapDataUpdateComplete(rootMapPackage: MapPackage?, resultCode: MapLoader.ResultCode) =
                    emitter.complete(rootMapPackage, resultCode)
            }
        }
}
