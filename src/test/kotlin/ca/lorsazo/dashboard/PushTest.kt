/*
 * Feeds Firebase messages and token changes to RestaurantFirebaseMessagingService and PushModule.
 * It checks the notifications posted, the events emitted to JS, and how a tap reaches MainActivity
 * through NotificationIntentService. receive cancels earlier notifications, delivers a data
 * message, runs the main looper and gives the one notification left. pushEvents and token read
 * what JS would see. Whether a notification is posted depends on the action and on whether an
 * activity is in the foreground.
 */
package ca.lorsazo.dashboard

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Bundle
import ca.lorsazo.dashboard.helpers.Notifications
import com.facebook.react.bridge.JavaOnlyMap
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.json.JSONObject
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Built and created once per test, on first use, so the same service instance sees every token
     * and message in a test.
     */
    private val service by lazy { Robolectric.buildService(RestaurantFirebaseMessagingService::class.java).create().get() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * getPushNotificationToken gives the stored token in a map under token.
     */
    private fun token(): Any? = RecordingPromise().also { module<PushModule>().getPushNotificationToken(it) }.value

    /** Delivers a message as Firebase does; gives the notification it posted, if any. */
    private fun receive(vararg data: Pair<String, String>): Notification? {
        manager.cancelAll()
        // Each pair becomes a string entry of the message's data bundle; no pairs gives a message
        // with empty data.
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
        idle()
        // singleOrNull gives null when nothing was posted, and cancelAll beforehand keeps an
        // earlier message's notification from counting.
        return shadowOf(manager).allNotifications.singleOrNull()
    }

    private fun Notification.text() = extras.getString(Notification.EXTRA_TEXT)

    /**
     * JS calls are lists of emit, event name and payload; this keeps those whose event name is
     * PushNotification.
     */
    private fun pushEvents() = jsCalls().filter { it[1] == "PushNotification" }

    // Each test has a new app with no activity resumed; the flag is a static left by other tests.
    @Before
    fun noActivityResumed() = MainActivity::class.java.getDeclaredField("active").run {
        isAccessible = true; setBoolean(null, false)
    }

    @Test
    fun resetTokenReachesJsAndIsStored() {
        // Before any token has been stored, the module reports the empty string.
        assertEquals(JavaOnlyMap.of("token", ""), token())
        val old = FirebaseMessaging.getInstance().token.result
        module<PushModule>().resetFirebaseToken()
        idle()
        val new = FirebaseMessaging.getInstance().token.result
        assertNotEquals(old, new)
        // Resetting emits the new token to JS exactly once, as RegisterPushToken.
        assertEquals(listOf(listOf("emit", "RegisterPushToken", JavaOnlyMap.of("token", new))),
            jsCalls().filter { it[1] == "RegisterPushToken" })
        assertEquals(JavaOnlyMap.of("token", new), token())

        // The service stores a new token; it emits it too once it has handled a message.
        service.onNewToken("t1")
        assertEquals(JavaOnlyMap.of("token", "t1"), token())
        receive()
        service.onNewToken("t2")
        assertEquals(listOf("emit", "RegisterPushToken", JavaOnlyMap.of("token", "t2")), jsCalls().last())
        assertEquals(JavaOnlyMap.of("token", "t2"), token())
    }

    @Test
    fun orderInBackgroundStartsReactNotifiesAndReachesJs() {
        // No React context exists yet, as with the app in the background; the order still has to
        // reach JS below.
        assertNull(app.reactNativeHost.reactInstanceManager.currentReactContext)
        val n = receive("action" to "order")!!
        assertEquals(Notifications.DEFAULT_NOTIFICATION_CHANNEL_ID, n.channelId)
        assertEquals(app.getString(R.string.company_name_full), n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("You have a new Dashboard order", n.text())
        assertEquals(R.drawable.ic_push, n.smallIcon.resId)
        // The payload is the message data as a JSON string.
        assertEquals(listOf(listOf("emit", "PushNotification", "{\"action\":\"order\"}")), pushEvents())
    }

    @Test
    fun tappingTheNotificationOpensMainActivity() {
        // The content intent starts NotificationIntentService rather than an activity, and
        // Robolectric records it as the next started service.
        receive("action" to "order")!!.contentIntent.send()
        val tap = shadowOf(app).nextStartedService
        assertEquals(NotificationIntentService::class.java.name, tap.component!!.className)
        // Robolectric does not run the started service, so it is built with that intent and
        // handleIntent is called directly.
        Robolectric.buildIntentService(NotificationIntentService::class.java, tap).create().handleIntent()
        idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The flags equal exactly NEW_TASK | CLEAR_TASK, so no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
    }

    @Test
    fun tapBeforeReactStartsWaitsForIt() {
        // Here the tap intent is built directly, with the message data under the notification
        // extra, and no React context exists yet.
        val tap = Intent().putExtra("notification", Bundle().apply { putString("action", "order") })
        Robolectric.buildIntentService(NotificationIntentService::class.java, tap).create().handleIntent()
        idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("order", started.getBundleExtra("notification")!!.getString("action"))
        // The forwarded bundle keeps the message's action and gains opened = true.
        assertTrue(started.getBundleExtra("notification")!!.getBoolean("opened"))
        // Handling the tap leaves a React context behind.
        assertNotNull(app.reactNativeHost.reactInstanceManager.currentReactContext)
    }

    @Test
    fun actionsMatchIgnoringCaseAndOnlyBackgroundNotifies() {
        // Action matching ignores case: ORDER_Auto_Accepted picks the auto-accept text.
        assertEquals("A new Dashboard order was accepted automatically", receive("action" to "ORDER_Auto_Accepted")!!.text())
        assertEquals("Dashboard pre-order #42 is now live",
            receive("action" to "upcoming_preorder", "orderNumber" to "42")!!.text())
        // settings_change and unknown post nothing, and a message without data posts nothing
        // either.
        assertNull(receive("action" to "settings_change"))
        assertNull(receive("action" to "unknown"))
        assertNull(receive())
        // Every message with an action reaches JS in order, even those that posted nothing; the
        // empty message emits no event, so there are four entries.
        assertEquals(listOf("ORDER_Auto_Accepted", "upcoming_preorder", "settings_change", "unknown"),
            pushEvents().map { JSONObject(it[2] as String).getString("action") })

        val activity = launchMainActivity()
        // With MainActivity in the foreground, an order posts no notification but still reaches
        // JS.
        assertNull(receive("action" to "order"))
        assertEquals("{\"action\":\"order\"}", pushEvents().last()[2])
        // Pausing marks the app as no longer in the foreground.
        activity.pause()
    }
}
