/*
 * Exposes Bluetooth printer operations to React Native JavaScript as promise-returning methods,
 * each backed by the shared PrintManager instance. Most methods run their body through
 * promise.launch with this module as the coroutine scope, whose context is Dispatchers.IO.
 * Printing also switches to a single-thread dispatcher, so all print calls share one thread.
 * Connection state is read back from PrintManager after connecting, and the chosen printer model
 * is saved in app preferences.
 */
package ca.lorsazo.dashboard

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.SharedPreferences
import ca.lorsazo.dashboard.extensions.launch
import ca.lorsazo.dashboard.helpers.AppPreferences
import ca.lorsazo.dashboard.printing.PrintManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

@ReactModule(name = PrintingModule.MODULE_NAME)
class PrintingModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), CoroutineScope {
    /**
     * Null until setSelectedPrinterModel first receives a printerName, and it is fetched again on
     * each such call.
     */
    private var sharedPreferences: SharedPreferences? = null

    companion object {
        const val MODULE_NAME = "PrintingModule"

        /**
         * Together with DELAY_TIME this bounds the wait in isPrinterCommunicating: 50 attempts ×
         * 100 ms comes to about 5 seconds at most.
         */
        const val IS_PRINTING_COMMUNICATING_MAX_ATTEMPTS = 50
        const val DELAY_TIME: Long = 100

        /**
         * This sits in the companion, so every module instance shares it, and its single thread
         * makes concurrent print calls queue rather than overlap.
         */
        private val threadPoolExecutor = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    /**
     * Coroutines started on this scope run on the IO pool unless they switch context, as
     * doPrinting does.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO

    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun isPrinterConnected(promise: Promise) {
        promise.resolve(PrintManager.getInstance().isConnected)
    }

    @ReactMethod
    fun connectPrinter(promise: Promise) {
        promise.launch(this) {
            val printManager = PrintManager.getInstance()
            printManager.connect()
            promise.resolve(printManager.isConnected)
        }
    }

    /**
     * Connects only when not already connected, then resolves the promise with the result of print
     * while still on the single-thread dispatcher.
     */
    private suspend fun doPrinting(message: String, promise: Promise): Unit = withContext(threadPoolExecutor) {
        val printManager = PrintManager.getInstance()

        if (!printManager.isConnected) {
            printManager.connect()
        }

        printManager.print(message).also {
            promise.resolve(it)
        }
    }

    @ReactMethod
    fun print(message: String, promise: Promise) {
        promise.launch(this) {
            doPrinting(message, promise)
        }
    }

    @ReactMethod
    fun setSelectedPrinterModel(printerModel: ReadableMap) {
        // Without a printerName key the call does nothing and saves nothing.
        if (printerModel.hasKey("printerName")) {
            sharedPreferences = AppPreferences.getPreferences(reactApplicationContext)
            // apply writes in the background, and the value is stored under the preference key's
            // name.
            sharedPreferences?.edit()?.putString(AppPreferences.PREF_KEY_PRINTER_MODEL.name, printerModel.getString("printerName"))?.apply()
        }
    }

    @ReactMethod
    fun isBluetoothSupported(promise: Promise) {
        promise.launch(this) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // Resolves false on devices without Bluetooth, because getDefaultAdapter returns null
            // there.
            promise.resolve(bluetoothAdapter != null)
        }
    }

    @ReactMethod
    fun testIfPrinterPaired(promise: Promise) {
        promise.launch(this) {
            promise.resolve(isPrinterPaired())
        }
    }

    /**
     * Compares the names of bonded devices with the name PrintManager expects, and returns true on
     * the first match.
     */
    private fun isPrinterPaired(): Boolean {
        val pairedDevices: Set<BluetoothDevice> = BluetoothAdapter.getDefaultAdapter().bondedDevices
        val deviceName = PrintManager.getInstance().deviceName()

        pairedDevices.forEach { device ->
            if (device.name == deviceName) {
                return true
            }
        }

        return false
    }

    @ReactMethod
    fun isPrinterCommunicating(promise: Promise) {
        promise.launch(this) {
            val printManager = PrintManager.getInstance()
            printManager.connect()

            // Loop for IS_PRINTING_COMMUNICATING_MAX_ATTEMPTS times with a DELAY_TIME delay between each attempt.
            for (i in 0 until IS_PRINTING_COMMUNICATING_MAX_ATTEMPTS) {
                if (printManager.isConnected) {
                    break
                }

                // runCatching absorbs any exception thrown by delay, so the loop moves on to its
                // next check.
                kotlin.runCatching {
                    delay(DELAY_TIME)
                }
            }

            // Reports the final state, which is false if all 50 attempts pass without a
            // connection.
            promise.resolve(printManager.isConnected)
        }
    }

    @ReactMethod
    fun isBluetoothEnabled(promise: Promise) {
        promise.launch(this) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // isEnabled reports whether the Bluetooth adapter is currently turned on.
            promise.resolve(bluetoothAdapter.isEnabled)
        }
    }
}
