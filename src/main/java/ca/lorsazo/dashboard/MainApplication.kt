/*
 * Sets up the application process. The React Native host combines autolinked packages with the
 * ones added by hand, takes its bundle path from CodePush and uses Reanimated's JSI module
 * package. MultiDex is installed in attachBaseContext before onCreate runs. onCreate then installs
 * the custom OkHttp factory, the notification channel, SoLoader and the print manager, in that
 * order.
 */
package ca.lorsazo.dashboard

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDex
import ca.lorsazo.dashboard.helpers.IMEIPackage
import ca.lorsazo.dashboard.helpers.Notifications
import ca.lorsazo.dashboard.printing.PrintManager
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSIModulePackage
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.soloader.SoLoader
import com.microsoft.codepush.react.CodePush
import com.swmansion.reanimated.ReanimatedJSIModulePackage

class MainApplication : Application(), ReactApplication {
    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        // Always false, so developer support stays off in every build.
        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        override fun getPackages(): MutableList<ReactPackage> {
            val packages: MutableList<ReactPackage> = PackageList(this).packages
            // Packages that cannot be autolinked are added manually here
            packages.add(PushPackage())
            packages.add(SettingsHelperPackage())
            // Makes HelperModule's Google Play services check available to JavaScript.
            packages.add(HelperPackage())
            packages.add(PrintingPackage())
            packages.add(SkipMapPackage())
            packages.add(IMEIPackage())
            packages.add(KioskModePackage())
            return packages
        }

        override fun getJSMainModuleName(): String = "index.android"

        override fun getJSBundleFile(): String? {
            // The host loads the JS bundle from whatever path CodePush returns here.
            return CodePush.getJSBundleFile()
        }

        override fun getJSIModulePackage(): JSIModulePackage? {
            return ReanimatedJSIModulePackage()
        }
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // Runs before onCreate so classes in secondary dex files can be loaded by anything that
        // starts later.
        MultiDex.install(this)
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    override fun onCreate() {
        super.onCreate()
        // Runs first, so clients later requested from OkHttpClientProvider are built by
        // CustomNetworkModule. Constructing it here also refreshes the DNS properties and
        // registers the network listener.
        initializeOKHttpClient()
        setupNotificationChannel()
        SoLoader.init(this, false)
        PrintManager.init(this)
        initializeFlipper(this, reactNativeHost.reactInstanceManager)
    }

    private fun setupNotificationChannel() {
        // Notification channels exist only from API 26, so older devices skip this. This runs on
        // every start, and Android keeps an existing channel with the same id rather than
        // replacing the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            val channel = NotificationChannel(
                    Notifications.DEFAULT_NOTIFICATION_CHANNEL_ID,
                    getString(R.string.notification_channel_title),
                    NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableVibration(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.lightColor = getColor(R.color.colorPrimary)
            // If the notification service is unavailable, no channel is created and nothing is
            // reported.
            manager?.createNotificationChannel(channel)
        }
    }

    private fun initializeOKHttpClient() {
        OkHttpClientProvider.setOkHttpClientFactory(CustomNetworkModule(applicationContext))
    }

    companion object {
        // Flipper is not set up in this build
        private fun initializeFlipper(
            context: Context, reactInstanceManager: ReactInstanceManager
        ) {
        }

        /**
         * Read fresh from MainActivity on each access; nothing is cached.
         */
        val isAppInForeground: Boolean
            get() = MainActivity.isActive()
    }
}
