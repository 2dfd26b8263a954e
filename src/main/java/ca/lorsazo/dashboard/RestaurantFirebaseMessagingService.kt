/*
 * Receives Firebase push messages and token updates for the app. Each message is posted to the
 * main thread and handled with the current React context or, if none exists yet, once React
 * finishes creating one. Handling shows a system notification for some actions while the app is in
 * the background, and always forwards non-empty message data to JavaScript through PushModule. New
 * tokens go to PushModule.handleNewToken with the last React context this service instance saw.
 */
package ca.lorsazo.dashboard

import android.os.Handler
import android.os.Looper
import ca.lorsazo.dashboard.helpers.AppPreferences
import ca.lorsazo.dashboard.helpers.Notifications
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

class RestaurantFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Set only while a message is being handled, so before the first message on this instance it
     * is null, and onNewToken then saves the token without emitting it to JavaScript.
     */
    var reactContext: ReactContext? = null
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val messagingService = this
        // The React instance manager is queried, and context creation is started, from the main
        // thread.
        Handler(Looper.getMainLooper()).post {
            val reactApplication = application as ReactApplication
            val reactNativeHost = reactApplication.reactNativeHost
            messagingService.reactContext = reactNativeHost.reactInstanceManager.currentReactContext
            val reactContext: ReactContext? = messagingService.reactContext
            // Exactly one of these two branches runs, depending on whether a context already
            // exists.
            if (reactContext != null) {
                messagingService.handleMessage(data, reactContext)
            }
            if (reactContext == null) {
                val instanceManager = reactNativeHost.reactInstanceManager
                // With no context yet, the message is handled once React finishes creating one. The
                // listener removes itself, so a later context reload does not replay the message.
                instanceManager.addReactInstanceEventListener(object : ReactInstanceManager.ReactInstanceEventListener {
                    override fun onReactContextInitialized(ctx: ReactContext) {
                        instanceManager.removeReactInstanceEventListener(this)
                        messagingService.handleMessage(
                            data,
                            ctx
                        )
                    }
                })
                // If creation is already under way, the registered listener waits for that context
                // instead of starting a second one.
                if (!instanceManager.hasStartedCreatingInitialContext()) {
                    instanceManager.createReactContextInBackground()
                }
            }
        }
    }

    private fun handleMessage(data: Map<String, String>, ctx: ReactContext) {
        // Empty data produces neither a notification nor a JavaScript event.
        if (data.isNotEmpty()) {
            val action: PushNotificationAction = PushNotificationAction.safeInitFrom(data[ACTION_KEY])
            val companyName = this.getString(R.string.company_name_short)
            // Notifications appear only while MainApplication.isAppInForeground is false; in the
            // foreground only JavaScript gets the message.
            if (!MainApplication.isAppInForeground) {
                var message = ""
                when (action) {
                    PushNotificationAction.NEW_ORDER -> {
                        message = this.getString(R.string.notification_new_skip_order, companyName)
                        Notifications.displayNotification(
                            this,
                            this.getString(R.string.company_name_full),
                            message,
                            message,
                            PushNotificationAction.NEW_ORDER,
                            1,
                        )
                    }
                    PushNotificationAction.ORDER_AUTO_ACCEPTED -> {
                        message = this.getString(
                            R.string.notification_auto_accepted_order,
                            companyName
                        )
                        Notifications.displayNotification(
                            this,
                            this.getString(R.string.company_name_full),
                            message,
                            message,
                            PushNotificationAction.ORDER_AUTO_ACCEPTED,
                            1,
                        )
                    }
                    // For example, orderNumber "42" fills the preorder text together with the
                    // short company name.
                    PushNotificationAction.UPCOMING_PREORDER -> {
                        val orderNumber = data["orderNumber"].toString()
                        message = this.getString(
                            R.string.notification_preorder_live,
                            companyName,
                            orderNumber
                        )
                        Notifications.displayNotification(
                            this,
                            this.getString(R.string.company_name_full),
                            message,
                            message,
                            PushNotificationAction.UPCOMING_PREORDER,
                            1,
                        )
                    }
                    // These actions, and every other action not matched above, show no
                    // notification and reach JavaScript only through the event below.
                    PushNotificationAction.UNEXPECTED, PushNotificationAction.SETTINGS_UPDATED, PushNotificationAction.ORDER_UPDATED -> {}
                    else -> {}
                }
            }
            // Runs whether or not a notification was shown; for example, the data {action=order}
            // is sent as the string {"action":"order"}.
            PushModule.sendPushPayload(ctx, JSONObject(data).toString())
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Preferences come from the service's base context, so the token is saved even when no
        // React context is known.
        val preferences = AppPreferences.getPreferences(baseContext)
        PushModule.handleNewToken(reactContext, preferences, token)
    }

    companion object {
        private const val ACTION_KEY = "action"
    }
}
