/* Stand-in for React Native's Java API: React Native is the host program of these modules, and its bridge and JS engine are native code that cannot run on the JVM. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An array held in Java, as JS values arrive. */
public class JavaOnlyArray implements ReadableArray {
  private final List<Object> mBackingList;

  private JavaOnlyArray(List<Object> values) {
    mBackingList = values;
  }

  public static JavaOnlyArray of(Object... values) {
    return new JavaOnlyArray(new ArrayList<>(Arrays.asList(values)));
  }

  @Override
  public int size() {
    return mBackingList.size();
  }

  @Override
  public int getInt(int index) {
    return ((Number) mBackingList.get(index)).intValue();
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) mBackingList.get(index);
  }

  @Override
  public ReadableArray getArray(int index) {
    return (ReadableArray) mBackingList.get(index);
  }
}
