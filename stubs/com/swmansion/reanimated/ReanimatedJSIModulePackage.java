/*
 * Stand-in for Reanimated's JSI module package: its bindings are native code installed into the
 * JS runtime, and there is no JS runtime on the JVM.
 */
package com.swmansion.reanimated;

import com.facebook.react.bridge.JSIModulePackage;

public class ReanimatedJSIModulePackage implements JSIModulePackage {
}
