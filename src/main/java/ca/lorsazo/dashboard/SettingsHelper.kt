/*
 * Lets JavaScript open Android settings screens and choose whether the screen stays on, and gives
 * access to the app's two private preference files. The settings methods start activities from the
 * application context rather than an activity, so each one adds FLAG_ACTIVITY_NEW_TASK. The
 * keep-screen-on choice is applied to the current activity's window on that activity's UI thread.
 */
package ca.lorsazo.dashboard

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.provider.Settings
import android.view.WindowManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = SettingsHelper.MODULE_NAME)
class SettingsHelper(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {
    /**
     * Opens the settings activity of the app.
     */
    @ReactMethod
    fun open() {
        val context: Context = reactApplicationContext
        // The package: URI points the details screen at this app's own package.
        val myAppSettings = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + context.packageName)
        )
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(myAppSettings)
    }

    /**
     * Opens the general system settings screen
     */
    @ReactMethod
    fun openSystemSettings() {
        val intent = Intent(Settings.ACTION_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        reactApplicationContext.startActivity(intent)
    }

    /**
     * Opens the wi-fi settings screen
     */
    @ReactMethod
    fun openWifiSettings() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        // Assigning flags replaces any flags already set rather than adding to them.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        reactApplicationContext.startActivity(intent)
    }

    @ReactMethod
    fun setShouldKeepScreenOn(shouldKeepScreenOn: Boolean) {
        // With no current activity the call does nothing, and the choice is not kept for a later
        // activity.
        val activity = currentActivity
        if (activity != null) {
            if (shouldKeepScreenOn) {
                // Window flags are changed on the UI thread, while React methods are called on a
                // background thread.
                activity.runOnUiThread { activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
            } else {
                activity.runOnUiThread { activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
            }
        }
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    enum class AppPreference {
        BLOCKED_PACKAGE_KEY,
        RESTAURANT_ID,
        RESTAURANT_UUID,
        USER_ID,
        USER_EMAIL,
        PREFERRED_EMAIL,
        TOKEN,
        PREFERENCE_NOTIFICATION_SOUND,
        PREFERENCE_OVERRIDE_VOLUME,
        PREFERENCE_SHOW_NOTIFICATIONS,
        PREFERENCE_ADD_NEW_ORDERS,
        PREF_KEY_PRINTER_ENABLED,
        PREF_KEY_PRINTER_MODEL,
        PREF_KEY_PRINTER_AUTO_PRINT,
        PREFERENCE_KEEP_SCREEN_ON
    }

    companion object {
        /**
         * Constants
         */
        const val MODULE_NAME = "SettingsHelper"
        /**
         * The two file names keep the ordinary and persistent preferences in separate stores, and
         * both are opened with MODE_PRIVATE.
         */
        private const val PREF_FILE = "RestaurantPrefs"
        private const val PERSISTENT_PREF_FILE = "RestaurantPermanentPrefs"

        @Suppress("UNUSED")
        private const val ACCESIBILITY_SETTINGS_CODE = 0
        @JvmStatic
        fun getSkipPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        }

        /**
         * @return a "permanent" shared preferences
         */
        fun getPersistentSharedPreferences(context: Context): SharedPreferences {
            // Every call with the same file name reaches the same underlying preferences store.
            return context.getSharedPreferences(
                PERSISTENT_PREF_FILE,
                Context.MODE_PRIVATE
            )
        }
    }
}
