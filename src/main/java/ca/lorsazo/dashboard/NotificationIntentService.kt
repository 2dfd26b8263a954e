/*
 * Opens the app's launch activity when a notification is tapped, passing the notification bundle
 * on with opened set to true. onHandleIntent runs on the IntentService worker thread, so the React
 * work is posted to the main looper. If React's context already exists, the intent is handled at
 * once. If not, a one-shot listener waits for the context, and context creation is started only
 * when nothing has started it yet.
 */
package ca.lorsazo.dashboard

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext

class NotificationIntentService : IntentService("notificationIntentService") {
    override fun onHandleIntent(intent: Intent?) {
        // ReactInstanceManager is used from the main thread, so the lookup and listener setup are
        // posted there.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val reactInstanceManager = (application as ReactApplication).reactNativeHost.reactInstanceManager
            val reactContext = reactInstanceManager.currentReactContext
            if (reactContext != null) {
                handleIntent(intent)
            } else {
                // We need to wait for React to initialize first. Use an event
                // listener to handle the intent once React is ready. It removes itself, so a later
                // context reload does not handle the intent again.
                reactInstanceManager.addReactInstanceEventListener(object : ReactInstanceManager.ReactInstanceEventListener {
                    override fun onReactContextInitialized(context: ReactContext) {
                        reactInstanceManager.removeReactInstanceEventListener(this)
                        handleIntent(intent)
                    }
                })
                // If creation is already under way, the listener above waits for that context
                // instead of starting a second one.
                if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
                    reactInstanceManager.createReactContextInBackground()
                }
            }
        }
    }

    private fun getMainActivityClass(context: Context): Class<*>? {
        val packageName = context.packageName;
        val launchIntent =
            context.packageManager.getLaunchIntentForPackage(packageName);
        // Without a launch intent or a component for this package, the result is null.
        val className = launchIntent?.component?.className ?: return null;
        try {
            @SuppressLint("PrivateApi") val clazz = Class.forName(className)
            return clazz
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    private fun handleIntent(intent: Intent?) {
        val bundle = intent?.getBundleExtra("notification")
        // The flag is written into the same bundle that is forwarded. A null intent or a missing
        // extra leaves nothing to mark, and the activity starts without the extra.
        bundle?.putBoolean("opened", true);

        val activityClass = getMainActivityClass(this);
        // Open the main activity in a fresh task
        val resultIntent = Intent(this, activityClass)
        // CLEAR_TASK takes effect only together with NEW_TASK and finishes any activities already
        // in the task. NEW_TASK is also required when a service starts an activity.
        resultIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
        )
        bundle?.let { resultIntent.putExtra("notification", it) }
        startActivity(resultIntent)
    }
}
