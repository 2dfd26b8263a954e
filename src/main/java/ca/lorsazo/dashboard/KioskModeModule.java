/*
 * Lets React Native JavaScript send the user to the system accessibility settings and learn, on
 * return, whether LockDownService is switched on; it also offers a read-once lookup of a blocked
 * package name kept in SharedPreferences. openAccessibilityPref stores the caller's promise in
 * kioskPromise and starts the settings screen with ACCESSIBILITY_SERVICE_CODE. The listener
 * registered in the constructor later sees that code, runs isAccessibilitySettingsOn and resolves
 * the stored promise with the boolean. Only one promise waits at a time, since each call replaces
 * kioskPromise.
 */
package ca.lorsazo.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import ca.lorsazo.dashboard.services.LockDownService;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = KioskModeModule.MODULE_NAME)
public class KioskModeModule extends ReactContextBaseJavaModule {

    /**
     * Module name exposed to React Native
     */
    public static final String MODULE_NAME = "KioskModeModule";

    /**
     * Custom request code, used while finishing the accessibility activity
     */
    private static final int ACCESSIBILITY_SERVICE_CODE = 0;

    /**
     * Kiosk error code
     */
    private static final String KIOSK_ERROR = "kiosk_error";

    /**
     * Promise saved by [openAccessibilityPref], to be resolved from [onActivityResult]
     */
    private Promise kioskPromise;

    /**
     * KioskModePackage builds this module. The listener must be in place before any
     * openAccessibilityPref call, or the settings result would never reach kioskPromise.
     */
    KioskModeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
                // resultCode and intent are ignored, and the answer comes from reading secure
                // settings at the moment of return. The null check makes a result with this code
                // but no pending call a no-op, and clearing the field stops one promise from being
                // resolved twice.
                if (requestCode == ACCESSIBILITY_SERVICE_CODE) {
                    final boolean accessibilityEnabled = isAccessibilitySettingsOn(getReactApplicationContext());
                    if (kioskPromise != null) {
                        kioskPromise.resolve(accessibilityEnabled);
                        kioskPromise = null;
                    }
                }
            }
        });
    }

    @ReactMethod
    public void openAccessibilityPref(Promise promise) {
        Activity currentActivity = getCurrentActivity();
        // With no foreground activity, nothing can start the settings screen, so the promise is
        // rejected and kioskPromise is left as it was.
        if (currentActivity == null) {
            promise.reject(KIOSK_ERROR, "Activity doesn't exist");
            return;
        }

        // Save the promise to resolve upon activity result
        kioskPromise = promise;

        // Open up the accessibility settings
        final Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);

        // Keep the settings screen out of the activity history
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        currentActivity.startActivityForResult(intent, ACCESSIBILITY_SERVICE_CODE);
    }

    @ReactMethod
    public void getBlockedAppIfPresent(Promise promise) {
        // The name is read and cleared, so a stored name is returned once. The next call resolves
        // null until something stores a name again, and with nothing stored the promise also
        // resolves null.
        final SharedPreferences sharedPreferences = SettingsHelper.getSkipPreferences(getReactApplicationContext());
        final String blockedName = sharedPreferences.getString(SettingsHelper.AppPreference.BLOCKED_PACKAGE_KEY.name(), null);
        if (blockedName != null) {
            deleteBlockedPackageKey(sharedPreferences);
        }

        promise.resolve(blockedName);
    }

    private void deleteBlockedPackageKey(SharedPreferences settingsPreferences) {
        // putString with null removes the key. apply updates the in-memory preferences at once and
        // writes to disk in the background.
        settingsPreferences.edit()
                .putString(SettingsHelper.AppPreference.BLOCKED_PACKAGE_KEY.name(), null)
                .apply();
    }

    // To check if service is enabled
    static boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        // The expected entry is "<package>/ca.lorsazo.dashboard.services.LockDownService", built
        // from this app's package name and the service's full class name. If ACCESSIBILITY_ENABLED
        // is missing, the value stays 0 and the method returns false.
        String service = mContext.getPackageName() + "/" + LockDownService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            // Setting missing: treat accessibility as disabled
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                // The setting is a colon-separated list of component names. For example
                // "a/b.C:<package>/ca.lorsazo.dashboard.services.LockDownService" splits into two
                // entries, the second matches with case ignored, and the method returns true.
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public String getName() {
        // Must equal the name in the @ReactModule annotation, since that is the name JavaScript
        // looks the module up by.
        return MODULE_NAME;
    }
}
