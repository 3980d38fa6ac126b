/*
 * Builds an ongoing notification on the "background_service_notification" channel, with a progress
 * bar out of 100 and a tap that deep-links to the maps download screen. It posts the notification
 * under a fixed id, so each call replaces the one shown before. Callers pass the loader's
 * percentage straight through.
 */
package core.app.maps.notification

import android.content.Context
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.NavDeepLinkBuilder
import apk.drivers.MainActivity
import apk.drivers.R

/**
 * Shows the progress of a download or update in the map service's notification.
 */
class MapNotificationObservables(private val context: Context) {

    fun progress(@StringRes text: Int, progress: Int) {
        val notification = NotificationCompat.Builder(context, "background_service_notification")
            .setOngoing(true)
            .setSmallIcon(R.drawable.on_icon)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setContentText(context.getString(text))
            .setProgress(100, progress, false)
            .setContentIntent(
                NavDeepLinkBuilder(context)
                    .setComponentName(MainActivity::class.java)
                    .setGraph(R.navigation.main_nav_graph)
                    .setDestination(R.id.mapsDownloadFragment)
                    .createPendingIntent()
            )
            .build()
        // Posting with the same id updates the existing notification instead of adding a new one
        // per progress step.
        NotificationManagerCompat.from(context).notify(2, notification)
    }
}
