/* Stand-in for React Native's Java API: React Native is the host program of these modules, and its bridge and JS engine are native code that cannot run on the JVM. */
package com.facebook.react.bridge;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/** The application's React context; it also holds the native modules the packages made. */
public class ReactApplicationContext extends ReactContext {
  private final List<NativeModule> mNativeModules = new ArrayList<>();

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public void addNativeModules(List<NativeModule> modules) {
    mNativeModules.addAll(modules);
  }

  public List<NativeModule> getNativeModules() {
    return mNativeModules;
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : mNativeModules) {
      if (moduleInterface.isInstance(module)) {
        return moduleInterface.cast(module);
      }
    }
    return null;
  }
}
