package ca.lorsazo.dashboard

import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity

/**
 * The launcher activity that hosts the React app. It tells MainApplication whether the app is in
 * the foreground, and stores the app that LockDownService blocked so JS can read it.
 */
class MainActivity : ReactActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storeBlockedPackage(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        storeBlockedPackage(intent)
    }

    override fun onResume() {
        super.onResume()
        active = true
    }

    override fun onPause() {
        active = false
        super.onPause()
    }

    private fun storeBlockedPackage(intent: Intent?) {
        val blockedApp = intent?.getStringExtra(BLOCKED_PACKAGE) ?: return
        SettingsHelper.getSkipPreferences(this).edit()
            .putString(SettingsHelper.AppPreference.BLOCKED_PACKAGE_KEY.name, blockedApp)
            .apply()
    }

    companion object {
        private const val BLOCKED_PACKAGE = "BLOCKED_PACKAGE"

        @Volatile
        private var active = false

        fun isActive(): Boolean = active
    }
}
