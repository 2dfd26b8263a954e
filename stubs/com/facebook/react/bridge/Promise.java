/* Stand-in for React Native's Java API: React Native is the host program of these modules, and its bridge and JS engine are native code that cannot run on the JVM. */
package com.facebook.react.bridge;

/** The JS promise a native method settles. */
public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);

  void reject(String code, String message, Throwable throwable);

  void reject(Throwable throwable);
}
