package core.app.maps

import apk.drivers.remote.usecase.NetworkType
import apk.drivers.service.HereMapUtilService
import app.core.network.connectivity.NetworkConnectionResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Maps are downloaded over Wi-Fi only: leaving Wi-Fi cancels the running download or update, and
 * it is asked for again once Wi-Fi is back. Gives the work to do, to be run on the main thread.
 */
class NetworkFlatMapper(
    private val service: HereMapUtilService,
    private val networkShouldBeRestored: AtomicBoolean
) : Function<NetworkConnectionResult, ObservableSource<Runnable>> {

    private var interrupted: JobAction? = null

    override fun apply(result: NetworkConnectionResult): ObservableSource<Runnable> = Observable.just(Runnable {
        val job = service.currentJobAction
        if (!result.isConnected || result.networkType != NetworkType.WI_FI) {
            if ((job is JobAction.DownloadCountry || job is JobAction.DownloadBulkMaps || job is JobAction.UpdateMaps)
                && service.mapLoader.cancelCurrentOperation()) {
                interrupted = job
                networkShouldBeRestored.set(true)
            }
        } else if (networkShouldBeRestored.compareAndSet(true, false)) {
            interrupted?.let { service.jobSubject.onNext(it) }
            interrupted = null
        }
    })
}
