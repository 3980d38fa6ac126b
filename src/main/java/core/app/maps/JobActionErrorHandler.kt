package core.app.maps

import apk.drivers.graph.graph
import apk.drivers.service.HereMapUtilService
import apk.drivers.service.messages.MapsServiceError
import app.core.map.message.MapLoadMessage
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.functions.Consumer

/**
 * The job queue broke down (the jobs' own failures are results): recorded, reported to the main
 * screen, and the service stops so the next request starts a fresh one.
 */
class JobActionErrorHandler(private val service: HereMapUtilService) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        service.graph.get<FirebaseCrashlytics>().recordException(throwable)
        service.mapStateObservables.mapUtilsBus.mapLoadMessage(MapLoadMessage.Error(MapsServiceError.UNKNOWN_ERROR))
        service.stopSelf()
    }
}
