/*
 * Bridges Firebase Cloud Messaging tokens and push payloads to React Native JavaScript. JavaScript
 * can read the last saved token, or ask for a reset that deletes the Firebase installation and
 * token and then fetches a new one. New tokens go through handleNewToken, which emits a
 * RegisterPushToken event and stores the token under the FIREBASE_TOKEN name, the same key
 * getPushNotificationToken reads. The messaging service also calls the companion functions, and
 * forwards incoming message data to JavaScript as PushNotification events.
 */
package ca.lorsazo.dashboard

import android.content.SharedPreferences
import android.util.Log
import ca.lorsazo.dashboard.helpers.AppPreferences
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException

@ReactModule(name = PushModule.MODULE_NAME)
class PushModule(val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Assigned once in the init block during construction, and shared by token reads and resets.
     */
    private val sharedPreferences: SharedPreferences

    @ReactMethod
    fun getPushNotificationToken(promise: Promise) {
        // Resolves with a map holding a single token entry, or an empty string when no token has
        // been stored. The promise is never rejected.
        val result = Arguments.createMap()
        result.putString(
            "token",
            sharedPreferences.getString(AppPreferences.FIREBASE_TOKEN.name, "")
        )
        promise.resolve(result)
    }

    @ReactMethod
    fun resetFirebaseToken() {
        try {
            // Each step starts in the previous step's completion listener, which fires on success
            // or failure, so the token is still deleted and refetched when deleting the
            // installation fails.
            FirebaseInstallations.getInstance().delete().addOnCompleteListener {
                val firebaseMessaging = FirebaseMessaging.getInstance()
                firebaseMessaging.deleteToken().addOnCompleteListener {
                    // The new token is sent to JS as RegisterPushToken and saved under
                    // FIREBASE_TOKEN. A failed fetch is only logged.
                    firebaseMessaging.token.addOnCompleteListener { result ->
                        if (result.isSuccessful) {
                            handleNewToken(reactContext, sharedPreferences, result.result)
                        } else {
                            Log.e(TAG, "ResetFirebaseToken", result.exception)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "ResetFirebaseToken", e)
        }
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    companion object {
        const val MODULE_NAME = "PushModule"
        private const val PUSH_TOKEN = "RegisterPushToken"
        private const val PUSH_NOTIFICATION = "PushNotification"
        private const val TAG = "PushModule"
        fun handleNewToken(
            context: ReactContext?, sharedPreferences: SharedPreferences?,
            token: String?,
        ) {
            // The event is sent before the token is saved. A null context skips only the event,
            // and a null preferences store skips only the save.
            sendPushToken(context, token)
            if (sharedPreferences != null) {
                val edit = sharedPreferences.edit()
                edit?.putString(AppPreferences.FIREBASE_TOKEN.name, token)?.apply()
            }
        }

        fun sendPushToken(context: ReactContext?, token: String?) {
            if (context != null) {
                val result = Arguments.createMap()
                result.putString("token", token)
                // JavaScript listeners subscribed to RegisterPushToken receive a map with a single
                // token entry.
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(PUSH_TOKEN, result)
            }
        }

        /**
         * Passes data through unchanged; the messaging service sends the message data as a JSON
         * string.
         */
        fun sendPushPayload(context: ReactContext, data: Any?) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(PUSH_NOTIFICATION, data)
        }
    }

    init {
        sharedPreferences = AppPreferences.getPreferences(reactContext)
    }
}
