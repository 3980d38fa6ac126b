/*
 * Runs a short-lived foreground service that starts the map engine and reports the outcome on an
 * injected bus. onCreate puts the service in the foreground with an ongoing low-priority
 * notification, creating its channel first on Android O and later. onStartCommand sets the map
 * disk cache path, applies configureMapEngine and starts engine init. The init callback passes its
 * Error value to bus.initResults and then stops the service. bus must be injected before that
 * callback fires, or the lateinit access throws.
 */
package apk.drivers.service.heresdkinit

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.IBinder
import androidx.core.app.NotificationCompat
import apk.drivers.R
import app.core.service.here.BaseService
import app.core.map.sdk.HereSdkInitializationBus
import com.here.android.mpa.common.ApplicationContext
import com.here.android.mpa.common.MapEngine
import com.here.android.mpa.common.MapSettings
import com.here.android.mpa.common.OnEngineInitListener
import javax.inject.Inject
import apk.drivers.utils.configureMapEngine

class HereSdkInitializationService : BaseService() {

    @Inject
    lateinit var bus: HereSdkInitializationBus

    /**
     * Returns null, so clients cannot bind to this service; it can only be started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        // Channels exist only from Android O, and there the channel must be registered before
        // startForeground posts a notification on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "here_init_notification"
            val notificationChannelName = "Here init service"
            val notificationChannel = NotificationChannel(
                channelId, notificationChannelName, NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = getString(R.string.confirmation)
                enableLights(false)
                enableVibration(false)
                setShowBadge(false)
            }
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // The channel id must match the one registered above. On versions before O,
        // NotificationCompat ignores it.
        val builder = NotificationCompat.Builder(this,
            "here_init_notification"
        ).apply {
            // The notification is ongoing
            setOngoing(true)
            setSmallIcon(R.drawable.on_icon)
            setContentText(getString(R.string.notification_initialization))
            setCategory(NotificationCompat.CATEGORY_SERVICE)
        }
        // From O the channel's importance controls how the notification is shown; below O the
        // priority must be set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(3, builder.build())
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_MIN)
            startForeground(3, builder.build())
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Builds external storage root + "/Android/data/" + package name + "/files/here-maps".
        val path = Environment.getExternalStorageDirectory().toString() +
                "/Android/data/" + applicationContext.packageName + "/files/here-maps"
        MapSettings.setDiskCacheRootPath(path)
        val appContext = ApplicationContext(applicationContext)
        configureMapEngine(appContext, applicationContext)
        // Init completes asynchronously. The listener gets an Error value on success and on
        // failure alike and forwards it unchanged.
        MapEngine.getInstance().init(appContext,
            object : OnEngineInitListener {
                override fun onEngineInitializationCompleted(error: OnEngineInitListener.Error) {
                    bus.initResults.onNext(error)
                    // The service stops itself after init finishes, whatever the result, which
                    // also removes its foreground notification.
                    stopSelf()
                }
            })
        // START_STICKY lets the system recreate the service after it is killed. The intent is then
        // null, which this method never reads, so init runs again.
        return START_STICKY
    }
}
