/*
 * Runs map and voice download jobs as an Android foreground service. Each start command puts up an
 * ongoing notification whose text and tap target depend on the intent action, then turns that
 * action into a JobAction pushed into jobSubject. onCreate subscribes a pipeline that passes those
 * actions one at a time through JobActionMapper and hands each result to JobActionConsumer on the
 * main thread. A second pipeline reacts to debounced network changes. onDestroy cancels the map
 * loader's operation and disposes both pipelines.
 */
package apk.drivers.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.navigation.NavDeepLinkBuilder
import apk.drivers.MainActivity
import apk.drivers.R
import apk.drivers.view.settings.maps.download.bulk.MapDownloadType
import com.here.android.mpa.odml.MapLoader
import app.core.service.here.BaseService
import core.app.maps.JobAction
import core.app.maps.JobActionConsumer
import core.app.maps.JobActionErrorHandler
import core.app.maps.JobActionMapper
import core.app.maps.MapStateObservables
import core.app.maps.NetworkConsumers
import core.app.maps.NetworkErrorHandler
import core.app.maps.NetworkFlatMapper
import core.app.maps.notification.MapNotificationObservables
import core.app.maps.observables.MapActionObservables
import core.app.maps.observables.MapDownloadObservables
import app.core.network.connectivity.NetworkConnectivity
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

class HereMapUtilService : BaseService() {
    /**
     * Replays every action pushed so far to a new subscriber, so actions sent before onCreate
     * subscribes are still processed; it keeps all of them for the service's lifetime.
     */
    val jobSubject = ReplaySubject.create<JobAction>()
    /**
     * Holds both pipelines from onCreate so onDestroy can dispose them together.
     */
    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    @Inject lateinit var mapLoader: MapLoader
    @Inject lateinit var mapDownloadObservables: MapDownloadObservables
    @Inject lateinit var mapActionObservables: MapActionObservables
    @Inject lateinit var mapNotificationObservables: MapNotificationObservables
    @Inject lateinit var networkConnectivity: NetworkConnectivity
    @Inject lateinit var mapStateObservables: MapStateObservables

    /**
     * Read by the download_country branch, which skips a new download while this holds a country
     * download or a map update.
     */
    var currentJobAction: JobAction? = null

    /**
     * Queues a map-list job directly, without a start command or a notification.
     */
    fun requestMapList() {
        jobSubject.onNext(JobAction.GetMapList)
    }

    /**
     * BUFFER keeps every queued action when downstream is slow. concatMapSingle waits for each
     * action's Single to finish before starting the next, with 2 actions prefetched, so jobs never
     * overlap and run in arrival order. Subscription and upstream requests happen on the I/O
     * scheduler, while JobActionConsumer and JobActionErrorHandler receive results on the main
     * thread.
     */
    override fun onCreate() {
        super.onCreate()

        // Message handler
        jobSubject.toFlowable(BackpressureStrategy.BUFFER)
            .concatMapSingle(JobActionMapper(this), 2)
            .subscribeOn(Schedulers.io(), true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                JobActionConsumer(this),
                JobActionErrorHandler(this)
            )
            .addTo(compositeDisposable)

        // Network state listener
        val networkShouldBeRestored = AtomicBoolean(false)
        // Acts only after 500 ms with no further connectivity change, so a flapping connection
        // yields just its last state. networkShouldBeRestored is created here and shared only with
        // NetworkFlatMapper, so its value persists between emissions.
        networkConnectivity.observe()
            .debounce(500, TimeUnit.MILLISECONDS)
            .flatMap(NetworkFlatMapper(this, networkShouldBeRestored))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NetworkConsumers.INSTANCE,
                NetworkErrorHandler(this)
            )
            .addTo(compositeDisposable)

        // Create the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must match the one passed to NotificationCompat.Builder in onStartCommand, or
            // the foreground notification cannot be shown on API 26 and later.
            val channel = NotificationChannel(
                "background_service_notification",
                "Background service",
                NotificationManager.IMPORTANCE_LOW
            )

            channel.description = getString(R.string.confirmation)
            // Low importance, with lights, vibration and badge off, keeps the persistent
            // notification quiet.
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setShowBadge(false)

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onDestroy() {
        // Stops any map operation still running before the subscriptions that would receive its
        // results are disposed.
        mapLoader.cancelCurrentOperation()
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Returning null means clients cannot bind, so the service is driven only by start commands.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Called on every startService. Each call repeats startForeground with the same id 2, so the
     * single notification is replaced rather than added. Every path returns START_STICKY,
     * including unknown or missing actions.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart brings no intent, and so no action
        val action = intent?.action

        // The graph and activity stay fixed; the destination is set per action below.
        val navBuilder = NavDeepLinkBuilder(this)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.navigation.main_nav_graph)


        val builder = NotificationCompat.Builder(
            this,
            "background_service_notification"
        )
        builder.setOngoing(true)
        builder.setSmallIcon(R.drawable.on_icon)
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE)

        // Map actions open the maps download screen and voice actions open the voice guidance
        // screen. For any other action msg stays null, and the notification gets no text.
        val msg: String?
        when (action) {
            "get_map_list" -> {
                msg = getString(R.string.notification_get_map_list)
                navBuilder.setDestination(R.id.mapsDownloadFragment)
                builder.setContentText(msg)
            }
            "download_country" -> {
                msg = getString(R.string.notification_downloading_map)
                navBuilder.setDestination(R.id.mapsDownloadFragment)
                builder.setContentText(msg)
            }
            "update_maps" -> {
                msg = getString(R.string.notification_updating_maps)
                navBuilder.setDestination(R.id.mapsDownloadFragment)
                builder.setContentText(msg)
            }
            "check_for_update" -> {
                msg = getString(R.string.notification_check_map_update)
                navBuilder.setDestination(R.id.mapsDownloadFragment)
                builder.setContentText(msg)
            }
            "download_bulk_maps" -> {
                msg = getString(R.string.notification_downloading_map)
                navBuilder.setDestination(R.id.mapsDownloadFragment)
                builder.setContentText(msg)
            }
            "download_skin" -> {
                msg = getString(R.string.notification_download_voice)
                navBuilder.setDestination(R.id.voiceGuidanceFragment)
                builder.setContentText(msg)
            }
            "delete_country" -> {
                msg = getString(R.string.notification_deleting_map)
                navBuilder.setDestination(R.id.mapsDownloadFragment)
                builder.setContentText(msg)
            }
            "get_voice_list" -> {
                msg = getString(R.string.notification_get_voice_list)
                navBuilder.setDestination(R.id.voiceGuidanceFragment)
                builder.setContentText(msg)
            }
            else -> msg = null
        }

        // Without a destination there is no screen for the notification to open
        if (msg != null) builder.setContentIntent(navBuilder.createPendingIntent())

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForeground(2, builder.build())
        }else {
            // Before API 26 there are no channels, so minimal priority is set on the notification
            // itself to keep it unobtrusive.
            builder.setPriority(NotificationCompat.PRIORITY_MIN)
            this.startForeground(2, builder.build())
        }

        // Holds the same value as action; when it is null, all dispatch is skipped.
        val command = intent?.action

        if (command != null) {
            when (command) {
                "get_map_list" -> {
                    jobSubject.onNext(JobAction.GetMapList)
                    return START_STICKY
                }
                "download_country" -> {
                    // extras!! throws if the intent has no extras, and getInt returns 0 when
                    // country_id is missing.
                    val countryId = intent.extras!!.getInt("country_id")
                    // A local copy lets the is checks smart-cast a mutable property. A new
                    // download is dropped while a country download or map update is the current
                    // job, so two taps on a country during a download queue only one
                    // DownloadCountry.
                    val currentJobAction = currentJobAction
                    if (currentJobAction !is JobAction.DownloadCountry
                        && currentJobAction !is JobAction.UpdateMaps) {
                        jobSubject.onNext(JobAction.DownloadCountry(countryId))
                    }
                    return START_STICKY
                }
                "update_maps" -> {
                    jobSubject.onNext(JobAction.UpdateMaps)
                    return START_STICKY
                }
                "check_for_update" -> {
                    jobSubject.onNext(JobAction.CheckForUpdate)
                    return START_STICKY
                }
                "download_bulk_maps" -> {
                    // The cast throws if bulk_map_type is absent or of another type; only its
                    // country list travels with the job.
                    val type = intent.extras!!.get("bulk_map_type") as MapDownloadType
                    jobSubject.onNext(JobAction.DownloadBulkMaps(type.countries))
                    return START_STICKY
                }
                "download_skin" -> {
                    // getLong returns 0 when voice_id is missing.
                    val voiceId = intent.extras!!.getLong("voice_id")
                    jobSubject.onNext(JobAction.DownloadSkin(voiceId))
                    return START_STICKY
                }
                "delete_country" -> {
                    val countryId = intent.extras!!.getInt("country_id")
                    // Unlike download_country, deletes are queued without any check of the current
                    // job.
                    jobSubject.onNext(JobAction.DeleteCountry(countryId))
                    return START_STICKY
                }
                "get_voice_list" -> {
                    jobSubject.onNext(JobAction.GetVoiceList)
                    return START_STICKY
                }
            }
        }

        // Reached for a null or unrecognised action: the notification is shown, but no job is
        // queued.
        return START_STICKY
    }
}
