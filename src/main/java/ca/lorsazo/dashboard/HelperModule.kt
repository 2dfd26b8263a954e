/*
 * Reports to JavaScript whether Google Play services can be used on this device. The promise
 * always resolves with a map whose response key holds one short status word.
 */
package ca.lorsazo.dashboard

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

@ReactModule(name = HelperModule.MODULE_NAME)
class HelperModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    @ReactMethod
    fun checkGooglePlayServices(promise: Promise) {
        val map = Arguments.createMap()
        // Nothing here rejects, so callers must read the response value to tell success from
        // failure.
        map.putString("response", checkGooglePlayServicesHelper())
        promise.resolve(map)
    }

    private fun checkGooglePlayServicesHelper(): String {
        val activity = currentActivity
        // With no current activity the answer is failure, the same word used for status codes not
        // listed below.
        if(activity != null) {
            val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
            val status: Int = googleApiAvailability.isGooglePlayServicesAvailable(activity)

            // Each listed ConnectionResult code maps to its own word. For example
            // SERVICE_VERSION_UPDATE_REQUIRED gives update, and any unlisted code gives failure.
            return when (status) {
                ConnectionResult.SUCCESS -> "success"
                ConnectionResult.SERVICE_MISSING -> "missing"
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> "update"
                ConnectionResult.SERVICE_DISABLED -> "disabled"
                ConnectionResult.SERVICE_INVALID -> "invalid"
                else -> "failure"
            }
        }else{
            return "failure"
        }
    }

    override fun getName(): String {
        return MODULE_NAME;
    }

    companion object {
        const val MODULE_NAME = "HelperModule"
    }
}
