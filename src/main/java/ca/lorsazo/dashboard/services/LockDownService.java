/*
 * Watches accessibility events and key presses, and brings MainActivity to the front when the user
 * opens an activity outside the permitted set or presses the Home or recent-apps key.
 * onServiceConnected configures the service so that it receives all event types and can filter key
 * events. Each window-state change is resolved to a real activity through tryGetActivity. Its
 * package is then judged by packageIsAllowed, isSystemPackage and getLauncherApps, and only the
 * app label reaches MainActivity, as the BLOCKED_PACKAGE extra.
 */
package ca.lorsazo.dashboard.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import ca.lorsazo.dashboard.MainActivity;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LockDownService extends AccessibilityService {
    /**
     * Prefixes matched with startsWith, so any package beginning with one of these passes, for
     * example ca.lorsazo.dashboard.
     */
    private final String[] ALLOWED_APPS = {"ca.lorsazo", "com.ncconsulting.lorsazo", "com.delco"};
    /**
     * Substrings matched with contains anywhere in a package name. They only demote system
     * packages: a system package whose name contains youtube is treated as non-system.
     */
    private final String[] BLOCKED_APPS = {"facebook", "youtube", "twitter"};

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.CANADA);

    public LockDownService() { }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // All event types are requested, though only window-state changes are acted on below.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Without this flag onKeyEvent receives no key events, so below this release the Home
            // and recent-apps keys are not intercepted.
            info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
        }
        setServiceInfo(info);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Window-state changes fire when a new activity or dialog takes focus. All other event
        // types are ignored.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            ComponentName componentName = new ComponentName(
                    event.getPackageName().toString(),
                    event.getClassName().toString()
            );

            // The event class name may be a dialog or view rather than an activity. A failed
            // lookup yields null, and the event is skipped.
            ActivityInfo activityInfo = tryGetActivity(componentName);
            boolean isActivity = activityInfo != null;
            if (isActivity) {
                String shortName = componentName.flattenToShortString();
                String packageName = componentName.getPackageName();
                // Blocks a package that is neither a qualifying system app nor allowed by prefix.
                // It also blocks any package that answers the Home intent, so returning to a
                // launcher reopens MainActivity.
                if ((!isSystemPackage(packageName) && !packageIsAllowed(packageName)) || getLauncherApps().contains(packageName)) {
                    // Blocked attempt.
                    String appName = getApplicationName(packageName);

                    // NEW_TASK is required because the activity is started from a service context
                    // rather than from an activity.
                    Intent dialogIntent = new Intent(this, MainActivity.class);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Add data.
                    dialogIntent.putExtra("BLOCKED_PACKAGE", appName);
                    startActivity(dialogIntent);
                }
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    /**
     * Collects the package of every activity resolving ACTION_MAIN with CATEGORY_HOME. It is
     * queried afresh on each event that resolves to an activity.
     */
    public List<String> getLauncherApps() {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> launcherApplicationInfoList = pm.queryIntentActivities(intent, 0);
        return Stream.of(launcherApplicationInfoList)
                .map(it -> it.activityInfo.packageName)
                .collect(Collectors.toList());
    }

    /**
     * Returns the user-visible label, or an empty string when the package is not found.
     */
    public String getApplicationName(String packageName) {
        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;
        String applicationName = "";
        try {
            applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            applicationName = (String) pm.getApplicationLabel(applicationInfo);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        // Returning true consumes the key, so the system never acts on Home or recent-apps. Every
        // other key falls through to the default handling.
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_APP_SWITCH:
            case KeyEvent.KEYCODE_HOME:
                Intent dialogIntent = new Intent(this, MainActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(dialogIntent);
                return true;
        }

        return super.onKeyEvent(event);
    }

    private ActivityInfo tryGetActivity(ComponentName componentName) {
        try {
            return getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private boolean packageIsNotAllowed(String packageName) {
        if (packageName != null) {
            for (String entry : BLOCKED_APPS) {
                if (packageName.contains(entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean packageIsAllowed(String packageName) {
        if (packageName != null) {
            for (String entry : ALLOWED_APPS) {
                if (packageName.startsWith(entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans all installed applications, including uninstalled ones whose data was kept, for an
     * entry with this name and the system flag. A match counts only if the name contains none of
     * the BLOCKED_APPS substrings.
     */
    private boolean isSystemPackage(String packageName) {
        List<ApplicationInfo> appsList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appsList = getPackageManager().getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        } else {
            appsList = getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        }

        boolean result = false;
        for (int i = 0;i < appsList.size();i++) {
            // FLAG_SYSTEM is bit 0, so the masked value is either 0 or 1.
            if ((appsList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                if (appsList.get(i).packageName.equals(packageName)) {
                    // The loop keeps scanning after a match, so the result reflects the last
                    // matching entry.
                    result = !packageIsNotAllowed(packageName);
                }
            }
        }
        return result;
    }
}
