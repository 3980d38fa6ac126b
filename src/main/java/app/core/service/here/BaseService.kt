package app.core.service.here

import android.app.Service
import apk.drivers.graph.graph

/**
 * A service whose @Inject fields come from the app's graph.
 */
abstract class BaseService : Service() {

    override fun onCreate() {
        graph.inject(this)
        super.onCreate()
    }
}
