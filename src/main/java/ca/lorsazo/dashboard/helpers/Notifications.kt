/*
 * Posts high-priority notifications whose tap starts NotificationIntentService with an action
 * name. The public displayNotification builds the pending intent. The private overload then layers
 * title, text and style onto a builder from defaultNotification, and these later setters override
 * the builder's defaults.
 */
package ca.lorsazo.dashboard.helpers

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import ca.lorsazo.dashboard.NotificationIntentService
import ca.lorsazo.dashboard.PushNotificationAction
import ca.lorsazo.dashboard.R

object Notifications {

    /**
     * Mutable, and read both for the builder and for setChannelId, so changing it affects every
     * notification built afterward.
     */
    var DEFAULT_NOTIFICATION_CHANNEL_ID = "default_notification_channel_id"

    fun displayNotification(context: Context, title: String, text: String, ticker: String,
                            action: PushNotificationAction, id: Int) {

        val notificationIntent = Intent(context, NotificationIntentService::class.java)
        notificationIntent.action = action.actionName()
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        // Request code 0 is shared, so notifications with the same action reuse one PendingIntent,
        // which FLAG_UPDATE_CURRENT refreshes. Different actions yield distinct intents.
        val pendingIntent = PendingIntent.getService(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or
                        PendingIntent.FLAG_IMMUTABLE)

        displayNotification(context, title, text, ticker, id, pendingIntent)
    }

    private fun displayNotification(context: Context, title: String, text: String, ticker: String, id: Int,
                                    pendingIntent: PendingIntent) {

        val notificationBuilder = defaultNotification(context)
        with(notificationBuilder) {
            setContentTitle(title)
            setContentText(text)
            // Runs after defaultNotification set DEFAULT_ALL, so it replaces that setting:
            // vibration and lights stay, and with setSound(null) the sound is dropped.
            // PRIORITY_HIGH likewise overrides the builder's PRIORITY_MAX.
            setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
            setSound(null)
            setTicker(ticker)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(text)
            setStyle(bigTextStyle)
            setContentIntent(pendingIntent)
        }

        val systemService = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting with an id that is already showing replaces that notification.
        systemService.notify(id, notificationBuilder.build())
    }

    private fun defaultNotification(context: Context, priority: Int = NotificationCompat.PRIORITY_MAX): NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(context, DEFAULT_NOTIFICATION_CHANNEL_ID)

        with(notificationBuilder) {
            setSmallIcon(R.drawable.ic_push)
            setPriority(priority)
            setAutoCancel(true)
            setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setChannelId(DEFAULT_NOTIFICATION_CHANNEL_ID)


            // Only the default PRIORITY_MAX turns on every default; lower priorities get no
            // defaults set here.
            if (priority == NotificationCompat.PRIORITY_MAX) {
                setDefaults(Notification.DEFAULT_ALL)
                setAutoCancel(true)
            }

        }




        return notificationBuilder
    }
}
