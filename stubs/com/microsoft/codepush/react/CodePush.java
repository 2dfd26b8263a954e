/*
 * Stand-in for CodePush, an update service that downloads new JS bundles from its server: no
 * update is ever installed here, so the bundle is the one shipped in the app's assets.
 */
package com.microsoft.codepush.react;

public class CodePush {
  private static final String SHIPPED_BUNDLE = "assets://index.android.bundle";

  public static String getJSBundleFile() {
    return SHIPPED_BUNDLE;
  }
}
