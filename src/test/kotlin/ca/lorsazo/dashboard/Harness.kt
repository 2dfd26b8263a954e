package ca.lorsazo.dashboard

import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A JS promise that keeps how it was settled. */
class RecordingPromise : Promise {
    @Volatile var settled = false
    @Volatile var value: Any? = null
    @Volatile var code: String? = null
    @Volatile var message: String? = null

    override fun resolve(value: Any?) = settle(value, null, null)
    override fun reject(code: String?, message: String?) = settle(null, code, message)
    override fun reject(code: String?, throwable: Throwable?) = settle(null, code, throwable?.message)
    override fun reject(code: String?, message: String?, throwable: Throwable?) = settle(null, code, message)
    override fun reject(throwable: Throwable?) = settle(null, null, throwable.toString())

    private fun settle(value: Any?, code: String?, message: String?) {
        this.value = value; this.code = code; this.message = message; settled = true
    }

    /** Waits for a promise settled on another thread, running the main looper meanwhile. */
    fun await(): RecordingPromise {
        val end = System.currentTimeMillis() + 10_000
        while (!settled && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        check(settled) { "promise not settled" }
        return this
    }
}

val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication

/** The React context as the app's host makes it. */
fun reactContext(): ReactApplicationContext {
    val manager = app.reactNativeHost.reactInstanceManager
    if (!manager.hasStartedCreatingInitialContext()) manager.createReactContextInBackground()
    shadowOf(Looper.getMainLooper()).idle()
    return manager.currentReactContext as ReactApplicationContext
}

/** MainActivity launched through create, start and resume, with the React context ready. */
fun launchMainActivity(): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}

inline fun <reified T> module(): T = reactContext().nativeModules.filterIsInstance<T>().single()

/** What JS received through the host's JS modules, as (method, arguments...). */
fun jsCalls(): List<List<Any?>> = reactContext().jsModuleCalls.map { it.toList() }
