/*
 * Stand-in for SoLoader, which unpacks and loads the app's native libraries: there are none to
 * load on the JVM, and the real one fails at init under Robolectric, whose nativeLibraryDir is null.
 */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {
  }
}
