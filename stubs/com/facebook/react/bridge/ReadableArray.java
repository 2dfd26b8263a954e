/* Stand-in for React Native's Java API: React Native is the host program of these modules, and its bridge and JS engine are native code that cannot run on the JVM. */
package com.facebook.react.bridge;

/** A JS array as native code reads it. */
public interface ReadableArray {
  int size();

  int getInt(int index);

  ReadableMap getMap(int index);

  ReadableArray getArray(int index);
}
