package ca.lorsazo.dashboard

import android.view.View
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: the app as Android starts it, in Robolectric, printing what the
 * React host registered and what MainActivity shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = launchMainActivity().get()
        val manager = app.reactNativeHost.reactInstanceManager
        val context = reactContext()
        println("Application: ${app.javaClass.name}")
        println("JS bundle: ${manager.jsBundleFile}")
        println("Native modules: ${context.nativeModules.joinToString { it.name }}")
        println("View managers: ${manager.getOrCreateViewManagers(context).joinToString { it.name }}")
        println("${activity.javaClass.simpleName} (resumed: ${MainApplication.isAppInForeground}) shows:")
        printTree(activity.findViewById(android.R.id.content), "  ")
    }

    private fun printTree(view: View, indent: String) {
        println("$indent${view.javaClass.simpleName} ${view.width}x${view.height}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTree(view.getChildAt(it), "$indent  ") }
    }
}
