package apk.drivers

import android.app.Application
import apk.drivers.graph.AppGraph
import com.chibatching.kotpref.Kotpref
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

/**
 * Builds the app's one object graph, which the base activities, fragments and services take from.
 */
class DriversApplication : Application() {

    lateinit var graph: AppGraph
        private set

    override fun onCreate() {
        super.onCreate()
        // Kotpref's own ContentProvider is not merged into the manifest
        Kotpref.init(this)
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.firebase_application_id))
                .setProjectId(getString(R.string.firebase_project_id))
                .setApiKey(getString(R.string.firebase_api_key))
                .setGcmSenderId(getString(R.string.firebase_sender_id))
                .build())
        }
        graph = AppGraph(this)
    }
}
