/*
 * Checks what app start and the first MainActivity launch set up: the default notification
 * channel, the native modules and view managers React sees, and the foreground flag.
 */
package ca.lorsazo.dashboard

import android.app.NotificationManager
import android.content.Context
import ca.lorsazo.dashboard.helpers.Notifications
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appStartsWithItsChannelModulesAndMapView() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(Notifications.DEFAULT_NOTIFICATION_CHANNEL_ID)
        // The channel already exists before any activity launches.
        assertEquals(app.getString(R.string.notification_channel_title), channel.name)

        val activity = launchMainActivity()
        val context = reactContext()
        // The names are compared as a list, so their order matters too.
        assertEquals(
            listOf("PushModule", "SettingsHelper", "HelperModule", "PrintingModule", "HTMLPrintingModule",
                "IMEIModule", "KioskModeModule"),
            context.nativeModules.map { it.name })
        val host = app.reactNativeHost.reactInstanceManager
        assertEquals(listOf("RNTMap"), host.getOrCreateViewManagers(context).map { it.name })

        // The activity is resumed after launch, so the app counts as foreground until the pause.
        assertTrue(MainApplication.isAppInForeground)
        activity.pause()
        assertFalse(MainApplication.isAppInForeground)
    }
}
