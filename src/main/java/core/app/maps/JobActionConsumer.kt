package core.app.maps

import apk.drivers.service.HereMapUtilService
import io.reactivex.functions.Consumer

/**
 * Passes a finished job's message to the main screen.
 */
class JobActionConsumer(private val service: HereMapUtilService) : Consumer<JobResult> {

    override fun accept(result: JobResult) {
        result.message?.let { service.mapStateObservables.mapUtilsBus.mapLoadMessage(it) }
    }
}
