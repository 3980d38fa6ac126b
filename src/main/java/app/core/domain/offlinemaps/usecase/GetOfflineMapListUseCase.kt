package app.core.domain.offlinemaps.usecase

import apk.drivers.cache.models.offlinemaps.OfflineMapCached
import core.app.maps.MapStateObservables
import io.reactivex.Observable

/**
 * The cached offline map list, every time it changes.
 */
class GetOfflineMapListUseCase(private val mapStateObservables: MapStateObservables) {

    fun execute(): Observable<List<OfflineMapCached>> = mapStateObservables.offlineMaps()
}
