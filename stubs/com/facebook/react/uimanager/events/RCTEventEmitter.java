/* Stand-in for React Native's Java API: React Native is the host program of these modules, and its bridge and JS engine are native code that cannot run on the JVM. */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/** JS's receiver of events from the view with the given tag. */
public interface RCTEventEmitter extends JavaScriptModule {
  void receiveEvent(int targetTag, String eventName, WritableMap event);
}
