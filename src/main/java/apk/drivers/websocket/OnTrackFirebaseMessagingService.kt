/*
 * Turns Firebase data pushes into chat or task updates and system notifications, but only while
 * the user is logged in. onMessageReceived passes the data map to showNotification. That method
 * reads the optional changeEvent JSON and branches on resourceName. A MESSAGE payload is published
 * on the RxBus, may raise a notification or just a sound, and is then marked delivered. A TASK
 * payload raises a deleted or created/updated notification and then starts a task fetch. Every
 * notify call is preceded by registering the shared channel, and onNewToken keeps the latest token
 * in preferences.
 */
package apk.drivers.websocket

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.util.Log

import apk.drivers.MainActivity
import apk.drivers.R
import apk.drivers.navigation.HereNavigationFragment
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.repository.data.communication.Message
import apk.drivers.repository.data.communication.MessageStatus
import apk.drivers.repository.data.communication.SenderType
import apk.drivers.repository.data.task.TaskNotification
import apk.drivers.view.communication.CommunicationFragment

import app.core.data.repository.ChatRepository
import app.core.domain.usecase.FetchTasksUseCase
import app.core.json.MessageJsonAdapter
import app.core.messaging.BaseMessagingService
import app.core.messaging.ChangeEvent
import app.core.bus.RxBus

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import lib.common.android.utils.CommonUtils

import androidx.core.app.NotificationCompat

class OnTrackFirebaseMessagingService: BaseMessagingService() {

    @Inject
    lateinit var fetchTasksUseCase: FetchTasksUseCase
    @Inject
    lateinit var repository : ChatRepository
    @Inject
    lateinit var applicationPreferences: ApplicationPreferences
    @Inject
    lateinit var rxBus: RxBus
    @JvmField
    val ONTRACK_NOTIFICATION_CHANNEL = "ontrack_channel"

    /**
     * Runs before every notify; creating a channel whose id already exists does not fail, and
     * where channels are unsupported nothing is created and NotificationCompat ignores the id.
     */
    private fun createNotificationChannel(notificationManager: NotificationManager) {
        if (CommonUtils.supportsNotificationChannels()) {
            notificationManager.createNotificationChannel(
                NotificationChannel(ONTRACK_NOTIFICATION_CHANNEL, ONTRACK_NOTIFICATION_CHANNEL, NotificationManager.IMPORTANCE_HIGH)
            )
        }
    }

    /**
     * Used instead of a posted notification while the navigation screen is resumed; any exception
     * from the ringtone lookup or playback is swallowed, so message handling continues.
     */
    private fun playNotificationSound() {
        try {
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val ringtone = RingtoneManager.getRingtone(applicationContext, soundUri)
            ringtone.play()
        } catch (e: Exception) {
        }
    }

    private fun sendMessageNotification(message: Message) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("changeEvent", "MESSAGE")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.action = "changeEvent"
        // Request code 0 and FLAG_ONE_SHOT: every chat notification reuses the same request slot,
        // and its intent can be sent only once.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val largeIcon = BitmapFactory.decodeResource(resources, R.drawable.product_large_icon)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val files = message.files
        // Text choice: the body when there are no files (a null body then throws); "files
        // received" for two or more files; for one file, "picture received" if contentType starts
        // with "image" (e.g. "image/png"), otherwise or when contentType is null, "file received".
        val contentText = if (files.isEmpty()) {
            message.body!!
        } else {
            if (files.size > 1) {
                applicationContext.getResources().getString(R.string.files_received)
            } else {
                val file = files[0]
                file.contentType?.let {
                    if (it.startsWith("image")) {
                        applicationContext.getResources().getString(R.string.picture_received)
                    } else applicationContext.getResources().getString(R.string.file_received)
                } ?: kotlin.run { applicationContext.getResources().getString(R.string.file_received) }
            }
        }

        val builder = NotificationCompat.Builder(this, ONTRACK_NOTIFICATION_CHANNEL)
        builder.setSmallIcon(R.drawable.on_icon)
        builder.setContentTitle(message.name)
        builder.setContentText(contentText)
        builder.setLargeIcon(largeIcon)
        val titleStyle = NotificationCompat.BigTextStyle()
        titleStyle.bigText(message.name)
        builder.setStyle(titleStyle)
        val bodyStyle = NotificationCompat.BigTextStyle()
        bodyStyle.bigText(contentText)
        bodyStyle.setSummaryText(applicationContext.getResources().getString(R.string.replay))
        // The builder keeps only the last style set, so the expanded view shows bodyStyle's text
        // with the summary, not titleStyle.
        builder.setStyle(bodyStyle)
        builder.setShowWhen(true)
        builder.setAutoCancel(true)
        builder.setSound(defaultSoundUri)
        builder.setContentIntent(pendingIntent)
        val notificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        createNotificationChannel(notificationManager)
        // Fixed tag "MESSAGE" and id 0, so each new chat notification replaces the one before.
        notificationManager.notify("MESSAGE", 0, builder.build())
    }

    private fun sendTaskDeletedNotification(taskNotification: TaskNotification) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("changeEvent", "TASK")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.action = "changeEvent"
        // The request code is the task id cut down to an Int, so each deleted task gets its own
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            taskNotification.id.toInt(), intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val largeIcon = BitmapFactory.decodeResource(resources, R.drawable.product_large_icon)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val address = taskNotification.address?.formatAddress()

        val builder = NotificationCompat.Builder(this, ONTRACK_NOTIFICATION_CHANNEL)
        builder.setSmallIcon(R.drawable.on_icon)
        builder.setContentTitle(applicationContext.getResources().getString(R.string.task_deleted))
        builder.setContentText(address)
        builder.setLargeIcon(largeIcon)
        val titleStyle = NotificationCompat.BigTextStyle()
        titleStyle.bigText(applicationContext.getResources().getString(R.string.task_deleted))
        builder.setStyle(titleStyle)
        val bodyStyle = NotificationCompat.BigTextStyle()
        bodyStyle.bigText(address)
        builder.setStyle(bodyStyle)
        builder.setShowWhen(true)
        builder.setAutoCancel(true)
        builder.setSound(defaultSoundUri)
        // Together with the fixed tag and id below, a newer deletion replaces the shown one
        // without alerting again while it is still visible.
        builder.setOnlyAlertOnce(true)
        builder.setContentIntent(pendingIntent)
        val notificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        createNotificationChannel(notificationManager)
        // Tag "DRIVER_TASK_DELETE" with id Integer.MAX_VALUE keeps at most one deletion
        // notification on screen.
        notificationManager.notify("DRIVER_TASK_DELETE", Integer.MAX_VALUE, builder.build())
    }

    /**
     * The taskId extra lets MainActivity open the specific task. The request code and notify id
     * are both the task id as an Int, so each task has its own notification. FLAG_UPDATE_CURRENT
     * replaces the intent extras on a repeated event for the same task.
     */
    private fun sendTaskNotification(taskNotification: TaskNotification?, eventType: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("taskId", taskNotification?.id)
        intent.putExtra("changeEvent", "TASK")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.action = "changeEvent"

        val largeIcon = BitmapFactory.decodeResource(resources, R.drawable.product_large_icon)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // A title is set only when eventType equals "CREATED" exactly; any other value, e.g.
        // "UPDATED", leaves the title null.
        val header = if (eventType == "CREATED") applicationContext.getResources().getString(R.string.new_task_received) else null
        // A null taskNotification throws here.
        val address = taskNotification!!.address?.formatAddress()

        val pendingIntent = PendingIntent.getActivity(
            this,
            taskNotification.id.toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = NotificationCompat.Builder(this, ONTRACK_NOTIFICATION_CHANNEL)
        builder.setSmallIcon(R.drawable.on_icon)
        builder.setContentTitle(header)
        builder.setContentText(address)
        builder.setLargeIcon(largeIcon)
        val titleStyle = NotificationCompat.BigTextStyle()
        titleStyle.bigText(header)
        builder.setStyle(titleStyle)
        val bodyStyle = NotificationCompat.BigTextStyle()
        bodyStyle.bigText(address)
        builder.setStyle(bodyStyle)
        builder.setShowWhen(true)
        builder.setAutoCancel(true)
        builder.setSound(defaultSoundUri)
        builder.setContentIntent(pendingIntent)
        val notificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        createNotificationChannel(notificationManager)
        notificationManager.notify("TASK", taskNotification.id.toInt(), builder.build())
    }

    private fun showNotification(data: Map<String, String>) {

        // Absent changeEvent gives null, and both branches below dereference it with !!, so a
        // MESSAGE or TASK payload without it throws.
        val eventChangeDetail = if (data["changeEvent"] != null) {
            Gson().fromJson(data["changeEvent"], ChangeEvent::class.java)
        } else null

        if (data["resourceName"] == "MESSAGE") {
            val builder = GsonBuilder()
            // Message dates are Joda DateTime values, which Gson can only read through this
            // adapter.
            builder.registerTypeAdapter(org.joda.time.DateTime::class.java, MessageJsonAdapter());
            val gson = builder.create()

            val message = gson.fromJson<Message>(data["resourceBody"] as String, Message::class.java)
            // Messages with UNKNOWN status are dropped before they are published or acknowledged.
            if (message.messageStatus == MessageStatus.UNKNOWN) return
            // Published whatever screen is visible, so open chat views receive the message
            // directly.
            rxBus.wsMessageEvent(message)

            // Only newly created messages from a dispatcher alert the driver. A notification is
            // posted only when neither the chat nor the navigation screen is active. Navigation
            // gets a sound only. An open chat screen gets nothing.
            if (eventChangeDetail!!.type.endsWith("CREATED") && message.senderType == SenderType.DISPATCHER) {
                if (!CommunicationFragment.isInForeground && !HereNavigationFragment.resumed) {
                    sendMessageNotification(message)
                } else if (HereNavigationFragment.resumed) {
                    playNotificationSound()
                }
            }

            // Delivery is acknowledged for every accepted message that has both ids, not just
            // created ones. Errors are dropped by onErrorComplete, and the subscription is not
            // kept.
            if (message?.conversationId != null && message.id != null) {
                repository.api.markMessageAsDelivered(message.conversationId!!, message.id!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorComplete()
                    .subscribe()
            }

        } else if (data["resourceName"] == "TASK") {
            val taskNotification =
                Gson().fromJson<TaskNotification>(data["resourceBody"] as String, TaskNotification::class.java)

            // Any event type ending in "DELETED" takes the deletion path; the full type string
            // goes to sendTaskNotification otherwise.
            if (eventChangeDetail!!.type.endsWith("DELETED")) {
                sendTaskDeletedNotification(taskNotification)
            } else {
                sendTaskNotification(taskNotification, eventChangeDetail.type!!)
            }

            /*Fetch & save tasks*/
            fetchTasksUseCase.execute(0)
                    .retryWhen(RetryDelayHandler)
                    .onErrorComplete()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
        }
    }

    /**
     * Pushes with an empty data map, or received while logged out, are ignored.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            if (applicationPreferences.isLogin) {
                Log.d("OnTrack", "Message data payload: " + remoteMessage.data)
                showNotification(remoteMessage.data)
            }
        }
    }

    override fun onNewToken(token: String) {
        Log.d("OnTrack", "Refreshed token")
        // Only stored locally; nothing in this service sends the token elsewhere.
        applicationPreferences.firebaseToken = token
    }
}
