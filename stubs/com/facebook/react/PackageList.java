/*
 * Stand-in for the PackageList that React Native's autolinking generates from node_modules at
 * build time; there are no autolinked packages here, so the list starts empty.
 */
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
