package core.app.maps

import apk.drivers.graph.graph
import apk.drivers.service.HereMapUtilService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.functions.Consumer

/**
 * The connectivity stream failed: recorded; downloads go on without the Wi-Fi watch.
 */
class NetworkErrorHandler(private val service: HereMapUtilService) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        service.graph.get<FirebaseCrashlytics>().recordException(throwable)
    }
}
