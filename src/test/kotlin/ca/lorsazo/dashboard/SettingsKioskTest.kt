/*
 * Checks SettingsHelper's settings screens and keep-screen-on flag, KioskModeModule's
 * accessibility check and blocked-app report, and LockDownService's choice of which windows and
 * keys to block. It also covers the Play services and device-id helpers. LockDownService is driven
 * directly with window-state events and, through reflection, key events; what it did is read as
 * the next activity Robolectric recorded as started. A blocked window starts MainActivity with a
 * BLOCKED_PACKAGE extra, and JS reads it through getBlockedAppIfPresent.
 */
package ca.lorsazo.dashboard

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import ca.lorsazo.dashboard.helpers.IMEIModule
import ca.lorsazo.dashboard.services.LockDownService
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SettingsKioskTest {
    private val pm get() = shadowOf(app.packageManager)
    /**
     * Created once per test on first use, so all events in a test go to the same service.
     */
    private val lockDown by lazy { Robolectric.buildService(LockDownService::class.java).create().get() }
    /**
     * The flattened component name, package/class, as it appears in the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES setting.
     */
    private val ourService = "ca.lorsazo.dashboard/ca.lorsazo.dashboard.services.LockDownService"

    /**
     * Takes the next recorded start, so each call consumes one, and it is null when nothing more
     * was started.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    private fun install(pkg: String, label: String, system: Boolean = false) {
        pm.installPackage(PackageInfo().also {
            it.packageName = pkg
            it.applicationInfo = ApplicationInfo().apply {
                // The non-localized label is the name the blocked-app extra carries, and
                // FLAG_SYSTEM marks a system app.
                packageName = pkg; nonLocalizedLabel = label; if (system) flags = ApplicationInfo.FLAG_SYSTEM
            }
        })
        // Gives the package a Main activity, matching the class that window() reports by default.
        pm.addActivityIfNotPresent(ComponentName(pkg, "$pkg.Main"))
    }

    /** The window of [cls] in [pkg] comes up; gives what LockDownService started, if anything. */
    private fun window(pkg: String, cls: String = "$pkg.Main"): Intent? {
        lockDown.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            packageName = pkg; className = cls
        })
        return started()
    }

    /**
     * The extra holds the app's label, not its package name: Other for com.other.app.
     */
    private val Intent?.blocked get() = this!!.getStringExtra("BLOCKED_PACKAGE")

    /**
     * onKeyEvent is protected in AccessibilityService, so it is reached by reflection, and the
     * result is whether the key was consumed.
     */
    private fun key(code: Int) = LockDownService::class.java.getDeclaredMethod("onKeyEvent", KeyEvent::class.java)
        .apply { isAccessible = true }.invoke(lockDown, KeyEvent(KeyEvent.ACTION_DOWN, code))

    private fun blockedApp() = RecordingPromise().also { module<KioskModeModule>().getBlockedAppIfPresent(it) }.value

    /** JS opens the accessibility settings; the user comes back with these settings on. */
    private fun accessibility(main: ActivityController<MainActivity>, enabled: Int, services: String): Any? {
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, enabled)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services)
        val promise = RecordingPromise()
        module<KioskModeModule>().openAccessibilityPref(promise)
        val request = shadowOf(main.get()).nextStartedActivityForResult
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, request.intent.action)
        assertEquals(0, request.requestCode)
        // The result is cancelled, so the answer depends on the secure settings written above, not
        // on the result code.
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        return promise.value
    }

    @Test
    fun settingsScreensAndKeepScreenOn() {
        val settings = module<SettingsHelper>()
        settings.setShouldKeepScreenOn(true) // no activity: nothing happens
        val window = launchMainActivity().get().window
        settings.open()
        started().run {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, action)
            // The data URI names this app's own package.
            assertEquals(Uri.parse("package:ca.lorsazo.dashboard"), data)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, flags)
        }
        settings.openSystemSettings()
        started().run {
            assertEquals(Settings.ACTION_SETTINGS, action)
            // Only the system settings screen adds NO_HISTORY to NEW_TASK.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY, flags)
        }
        settings.openWifiSettings()
        started().run { assertEquals(Settings.ACTION_WIFI_SETTINGS, action); assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, flags) }

        val keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        settings.setShouldKeepScreenOn(true)
        // Masking with the flag isolates the keep-screen-on bit from the other window flags.
        assertEquals(keepOn, window.attributes.flags and keepOn)
        settings.setShouldKeepScreenOn(false)
        assertEquals(0, window.attributes.flags and keepOn)
    }

    @Test
    fun kioskModeTurnsOnAndReportsBlockedApp() {
        val main = launchMainActivity()
        // Enabled, with our service second in the list, counts as on.
        assertEquals(true, accessibility(main, 1, "other.app/other.Service:$ourService"))

        install("com.other.app", "Other")
        val blocked = window("com.other.app")
        // The other app's window starts MainActivity in its place.
        assertEquals(MainActivity::class.java.name, blocked!!.component!!.className)
        assertEquals("Other", blocked.blocked)
        // Delivering the intent to the running activity is how the label reaches JS.
        main.newIntent(blocked)
        assertEquals("Other", blockedApp())
        // The blocked app is reported once, and a second read gives null.
        assertNull(blockedApp())
    }

    @Test
    fun accessibilityCountsOnlyWhenOnWithOurService() {
        val promise = RecordingPromise()
        module<KioskModeModule>().openAccessibilityPref(promise)
        // With no activity to open the settings from, the promise is rejected with kiosk_error.
        assertEquals("kiosk_error", promise.code)

        val main = launchMainActivity()
        // Either part missing gives false: the switch off with our service listed, or the switch
        // on without our service.
        assertEquals(false, accessibility(main, 0, ourService))
        assertEquals(false, accessibility(main, 1, "other.app/other.Service"))
    }

    @Test
    fun lockDownAllowsOwnAndSystemAppsAndBlocksTheRest() {
        install("ca.lorsazo.tools", "Tools")
        install("com.android.settings", "Settings", system = true)
        install("com.google.android.youtube", "YouTube", system = true)
        install("com.home", "Home", system = true)
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.home"; name = "com.home.Main" } })
        install("com.other.app", "Other")

        // A package under ca.lorsazo and the system settings app both pass.
        assertNull(window("ca.lorsazo.tools"))
        assertNull(window("com.android.settings"))
        // A window whose class is a Dialog passes, even from an app that is otherwise blocked.
        assertNull(window("com.other.app", "android.app.Dialog"))
        // Being a system app is not enough: YouTube is blocked.
        assertEquals("YouTube", window("com.google.android.youtube").blocked)
        // The home launcher, found through the HOME-category resolve above, is blocked too.
        assertEquals("Home", window("com.home").blocked)

        // Home and app-switch are consumed and bring MainActivity back, while Back is passed on
        // and starts nothing.
        assertEquals(true, key(KeyEvent.KEYCODE_HOME))
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertEquals(true, key(KeyEvent.KEYCODE_APP_SWITCH))
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertEquals(false, key(KeyEvent.KEYCODE_BACK))
        assertNull(started())

        // Started with the extra, MainActivity stores it for JS too.
        Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("BLOCKED_PACKAGE", "Home")).setup()
        assertEquals("Home", blockedApp())
    }

    @Test
    fun playServicesCheck() {
        val helper = module<HelperModule>()
        val check = { RecordingPromise().also { helper.checkGooglePlayServices(it) }.value }
        assertEquals(JavaOnlyMap.of("response", "failure"), check())
        launchMainActivity()
        // The check gives failure with no activity and invalid once one is launched.
        assertEquals(JavaOnlyMap.of("response", "invalid"), check())
    }

    @Test
    fun deviceIdIsAndroidId() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "8af1c2d3e4f50617")
        // getIMEI resolves with ANDROID_ID exactly as stored.
        assertEquals("8af1c2d3e4f50617", RecordingPromise().also { module<IMEIModule>().getIMEI(it) }.value)
    }
}
