/*
 * Base class for Bluetooth printers: connect finds a bonded device whose name matches deviceName()
 * and hands it to the subclass's makeConnection, close calls closeConnection and resets state, and
 * onReceive drives both from ACL broadcasts registered through registerReceiver. connect, close,
 * the state setter and the adapter getter are all synchronized on the instance, so these steps do
 * not interleave.
 */
package ca.lorsazo.dashboard.printing

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.io.IOException

abstract class SkipBluetoothPrinter : BroadcastReceiver(), Printer {

  /**
   * Cached lazily by the adapter getter; it stays null on a device with no Bluetooth adapter, so
   * the lookup is repeated on each access.
   */
  private var defaultAdapter: BluetoothAdapter? = null
  var state: Int = STATE_NONE
    @Synchronized protected set

  @get:Synchronized
  protected val adapter: BluetoothAdapter?
    get() {
      if (defaultAdapter == null) {
        defaultAdapter = BluetoothAdapter.getDefaultAdapter()
      }
      return defaultAdapter
    }

  //public functions
  @Synchronized
  override fun connect() {
    val adapter = adapter ?: return
    // Only a printer in STATE_NONE with Bluetooth switched on tries to connect; repeated calls
    // while in any other state do nothing.
    if (state != STATE_NONE || !adapter.isEnabled) {
      return
    }
    // Only paired devices are searched, and the first case-insensitive name match wins; with no
    // match the state is left unchanged.
    for (device in adapter.bondedDevices) {
      if (deviceName().equals(device.name, ignoreCase = true)) {
        makeConnection(device)
        return
      }
    }
  }

  @Synchronized
  override fun close() {
    if (state == STATE_NONE) {
      return
    }
    closeConnection()
    // Resetting after closeConnection lets a later connect() run again.
    state = STATE_NONE
  }

  override val isConnected: Boolean
    get() = state == STATE_CONNECTED

  override fun onReceive(context: Context, intent: Intent) {
    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
    // Unlike connect(), this name check is exact and case-sensitive.
    if (device == null || deviceName() != device.name) {
      return
    }
    // Either of the other two registered actions, a disconnect request or a disconnect, closes the
    // printer.
    if (BluetoothDevice.ACTION_ACL_CONNECTED == intent.action) {
      connect()
    } else {
      close()
    }
  }

  //abstract functions
  abstract fun deviceName(): String
  protected abstract fun makeConnection(device: BluetoothDevice)
  protected abstract fun closeConnection()

  @Throws(IOException::class)
  abstract override fun print(s: String)

  companion object {
    const val STATE_NONE = 0
    const val STATE_CONNECTING = 2
    const val STATE_CONNECTED = 3
    const val STATE_KEEPAWAKE = 4

    fun registerReceiver(context: Context, printer: SkipBluetoothPrinter) {
      val intentFilter = IntentFilter().apply {
        addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
      }
      context.registerReceiver(printer, intentFilter)
    }
  }
}
