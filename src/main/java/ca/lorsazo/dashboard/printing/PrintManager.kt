/*
 * Selects and drives one receipt printer from a fixed map of drivers, keyed by the lower-cased
 * model read from shared preferences on every call, so a preference change takes effect at the
 * next connect or print. lastPrinter remembers the model last connected, so ensureConnected can
 * close it when the model changes. print reconnects when needed and reports failure as false. A
 * single instance is created by the companion's init, which must run before getInstance.
 */
package ca.lorsazo.dashboard.printing

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import ca.lorsazo.dashboard.helpers.AppPreferences
import java.io.IOException
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class PrintManager (
  context: Context
) {
  private val printers: MutableMap<String, Printer>
  private var lastPrinter: String
  private val sharedPreferences: SharedPreferences = AppPreferences.getPreferences(context.applicationContext)

  private fun printingIsSetUp(): Boolean {
    // The "starprnt" model has no driver here and counts as not set up.
    return isEnabled() && printerModel().isNotEmpty() && printerModel() != "starprnt"
  }

  private fun isEnabled(): Boolean {
    return sharedPreferences.getBoolean(AppPreferences.PREF_KEY_PRINTER_ENABLED.name, true)
  }

  private fun printerModel(): String {
    // Lowercasing with Locale.US keeps the value comparable with the lower-case map keys.
    return sharedPreferences.getString(AppPreferences.PREF_KEY_PRINTER_MODEL.name, AppPreferences.DEFAULT_PREF_KEY_PRINTER_MODEL)!!.lowercase(Locale.US)
  }

  val isConnected: Boolean
    get() = printingIsSetUp() && (printers[printerModel()]?.isConnected == true)

  fun connect() {
    // lastPrinter is recorded even when the model has no driver in the map.
    if (!isConnected && printingIsSetUp()) {
      val model = printerModel()
      printers[model]?.connect()
      lastPrinter = model
    }
  }

  @Throws(IOException::class)
  private fun printIfConnected(s: String) {
    ensureConnected()
    val printer = printers[printerModel()]
    if (!(printer != null && printer.isConnected)) {
      throw IOException("Attempted to print when the print driver was not connected.")
    }
    printer.print(s)
  }

  private fun ensureConnected() {
    val printerModel = printerModel()
    // A model switch closes the previously connected driver before the new one connects.
    if (lastPrinter.isNotEmpty() && lastPrinter != printerModel) {
      printers[lastPrinter]?.close()
    }
    if (printerModel.isNotEmpty()) {
      val printer = printers[printerModel]
      if (printer == null || !printer.isConnected) {
        printers[printerModel]?.connect()
        lastPrinter = printerModel
      }
    }
  }

  fun close() {
    if (lastPrinter.isNotEmpty()) {
      printers[lastPrinter]?.close()
    }
  }

  fun print(s: String): Boolean {
    var status = false
    // A disconnected manager returns false without trying, and only IOException is turned into
    // false.
    if (isConnected) {
      try {
        printIfConnected(s)
        status = true
      } catch (e: IOException) {
        // Failure is reported through the return value
      }
    }
    return status
  }

  init {
    lastPrinter = ""
    printers = HashMap<String, Printer>()
    // Keys must match the values printerModel() returns, since every lookup uses them.
    printers["alley"] = AlleyPrinter(context)
    printers["freeman"] = FreemanPrinter(context)
    printers["je"] = SkipSerialPrinter()

    // Connects at startup only when Bluetooth permissions are granted; below API 31 (S) they count
    // as granted.
    if (printingIsSetUp() && hasBluetoothPermissions(context)) {
      connect()
    }
  }

  fun deviceName(): String? {
    var name = printerModel();
    when (name) {
      "alley" -> return AlleyPrinter.DEVICE_NAME;
      "freeman" -> return FreemanPrinter.DEVICE_NAME;
      "je" -> return SkipSerialPrinter.DEVICE_NAME;
    }
    // Null for any model without a driver, including starprnt.
    return null;
  }

  /**
   * Checks if required permissions are granted or not.
   */
  private fun hasPermissions(context: Context, vararg permissions: String): Boolean {
    for (permission in permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false
      }
    }
    return true
  }

  /**
   * Check if app has permissions for required at the given context.
   */
  private fun hasBluetoothPermissions(context: Context): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      hasPermissions(
        context,
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_ADVERTISE
      )
    } else {
      true
    }
  }

  companion object {
    val initialized: AtomicBoolean = AtomicBoolean()

    private var manager: PrintManager? = null

    fun init(context: Context) {
      // getAndSet turns repeat calls into no-ops, so only the first context is used.
      if (initialized.getAndSet(true)) return
      manager = PrintManager(context)
    }

    fun getInstance(): PrintManager {
      if (!initialized.get()) {
        throw IllegalStateException("PrintManager must be init() in Application.")
      }
      return manager!!
    }
  }
}
