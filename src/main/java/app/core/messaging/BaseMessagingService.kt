package app.core.messaging

import apk.drivers.graph.graph
import com.google.firebase.messaging.FirebaseMessagingService

/**
 * The push service, with its @Inject fields from the app's graph.
 */
abstract class BaseMessagingService : FirebaseMessagingService() {

    override fun onCreate() {
        graph.inject(this)
        super.onCreate()
    }
}
