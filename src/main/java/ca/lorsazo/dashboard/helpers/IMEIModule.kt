/*
 * React Native module exposing one promise method that reports a device identifier chosen by
 * Android version. On Android 10 and up it resolves the secure ANDROID_ID setting. Below that it
 * uses the telephony manager, gated by the phone-state permission from Android 6, and falls back
 * to ANDROID_ID when no telephony manager or device id is available.
 */
package ca.lorsazo.dashboard.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = IMEIModule.MODULE_NAME)
class IMEIModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun getIMEI(promise: Promise) {
        val imei: String?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imei = Settings.Secure.getString(reactApplicationContext.contentResolver,
                    Settings.Secure.ANDROID_ID)
        } else {
            val telephonyManager = reactApplicationContext.getSystemService(Context.TELEPHONY_SERVICE)
                    as TelephonyManager?

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permission = reactApplicationContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)

                // Rejects with code NOT_GRANTED and stops, so the promise is never resolved on
                // this path.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    promise.reject("NOT_GRANTED", "Permission not granted")
                    return
                }
            }

            // The null check always uses deviceId, but on Android 8 and up the returned value is
            // read from imei instead.
            imei = if (telephonyManager != null && telephonyManager.deviceId != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    telephonyManager.imei
                } else {
                    telephonyManager.deviceId
                }
            } else {
                Settings.Secure.getString(reactApplicationContext.contentResolver,
                        Settings.Secure.ANDROID_ID)
            }
        }

        // The value may be null and is resolved as is.
        promise.resolve(imei)
    }


    override fun getName(): String {
        return MODULE_NAME
    }

    companion object {

        const val MODULE_NAME: String = "IMEIModule"
    }
}
