/*
 * Gives React Native the courier map as a native UI component: the host collects view managers
 * from createViewManagers and native modules from createNativeModules, which here adds nothing.
 */
package ca.lorsazo.dashboard

import ca.lorsazo.dashboard.viewManagers.SkipMapViewManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the courier map view manager and provides no native modules.
 */
class SkipMapPackage : ReactPackage {
    override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> {
        return listOf<NativeModule>()
    }

    override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> {
        // One new SkipMapViewManager per call, built on the host's context.
        return listOf<ViewManager<*, *>>(SkipMapViewManager(context))
    }
}
