/* Stand-in for React Native's Java API: React Native is the host program of these modules, and its bridge and JS engine are native code that cannot run on the JVM. */
package com.facebook.react.bridge;

import android.app.Activity;

/** A native module that keeps the React context it was made with. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext mReactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    mReactApplicationContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return mReactApplicationContext;
  }

  protected final Activity getCurrentActivity() {
    return mReactApplicationContext.getCurrentActivity();
  }
}
