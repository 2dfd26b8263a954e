/* Stand-in for React Native's Java API: React Native is the host program of these modules, and its bridge and JS engine are native code that cannot run on the JVM. */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the React context from the packages: every package's native modules and view managers,
 * then tells the listeners. No JS runs; the bundle file is only kept.
 */
public class ReactInstanceManager {
  public interface ReactInstanceEventListener {
    void onReactContextInitialized(ReactContext context);
  }

  private final Application mApplication;
  private final List<ReactPackage> mPackages;
  private final String mJSBundleFile;
  private final JSIModulePackage mJSIModulePackage;
  private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
  private final List<ViewManager> mViewManagers = new ArrayList<>();
  private volatile ReactContext mCurrentReactContext;
  private boolean mHasStartedCreatingInitialContext;
  private Activity mCurrentActivity;

  ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile,
      JSIModulePackage jsiModulePackage) {
    mApplication = application;
    mPackages = packages;
    mJSBundleFile = jsBundleFile;
    mJSIModulePackage = jsiModulePackage;
  }

  public void createReactContextInBackground() {
    mHasStartedCreatingInitialContext = true;
    // React Native builds the context on a background thread, but this stub posts
    // setupReactContext to the main looper, so the context exists only after that looper runs.
    new Handler(Looper.getMainLooper()).post(this::setupReactContext);
  }

  private void setupReactContext() {
    ReactApplicationContext context = new ReactApplicationContext(mApplication);
    for (ReactPackage reactPackage : mPackages) {
      context.addNativeModules(reactPackage.createNativeModules(context));
      mViewManagers.addAll(reactPackage.createViewManagers(context));
    }
    mCurrentReactContext = context;
    if (mCurrentActivity != null) {
      context.onHostResume(mCurrentActivity);
    }
    for (ReactInstanceEventListener listener : mListeners) {
      listener.onReactContextInitialized(context);
    }
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public boolean hasStartedCreatingInitialContext() {
    return mHasStartedCreatingInitialContext;
  }

  public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    mListeners.add(listener);
  }

  public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
    mListeners.remove(listener);
  }

  /**
   * This stub ignores the context argument and returns the list that setupReactContext fills,
   * which is empty until then; React Native creates the view managers from the packages on the
   * first call.
   */
  public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext context) {
    return mViewManagers;
  }

  public String getJSBundleFile() {
    return mJSBundleFile;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostResume(activity);
    }
  }

  public void onHostPause(Activity activity) {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostPause();
    }
  }

  public void onHostDestroy(Activity activity) {
    if (activity == mCurrentActivity) {
      mCurrentActivity = null;
      if (mCurrentReactContext != null) {
        mCurrentReactContext.onHostDestroy();
      }
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Intent intent) {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onNewIntent(mCurrentActivity, intent);
    }
  }
}
