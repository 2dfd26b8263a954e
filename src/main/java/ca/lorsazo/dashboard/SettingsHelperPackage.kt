/*
 * Exposes SettingsHelper to JS as a native module, which the React host obtains by calling
 * createNativeModules with its application context.
 */
package ca.lorsazo.dashboard

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers SettingsHelper and provides no view managers.
 */
class SettingsHelperPackage : ReactPackage {
    override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> {
        // A fresh SettingsHelper is built on whatever context each call passes in.
        return listOf<NativeModule>(SettingsHelper(context))
    }

    override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf<ViewManager<*, *>>()
    }
}
