/*
 * Drives a Bluetooth receipt printer and turns tagged text into 32-character lines. makeConnection
 * opens the link with mHandler attached, and the handler maps connection messages to state. Once
 * connected, the handler and initPrinter reschedule each other every KEEPAWAKE_INTERVAL, so a
 * probe write runs periodically. print runs initPrinter as a liveness check, then expands layout
 * tags line by line; closeConnection detaches the handler and cancels the pending ping.
 */
package ca.lorsazo.dashboard.printing

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Message
import com.printer.bluetooth.android.BluetoothPrinter
import com.printer.bluetooth.android.PrinterType
import java.io.IOException
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class FreemanPrinter(
  context: Context,
): SkipBluetoothPrinter() {
  /**
   * Null until makeConnection and again after closeConnection.
   */
  private var mPrinter: BluetoothPrinter? = null
  private val mHandler = FreemanPrinterHandler(this);

  init {
    registerReceiver(context, this)
  }

  @Synchronized
  @Throws(IOException::class)
  override fun print(s: String) {
    if (!initPrinter()) {
      throw IOException("Attempting to print when not initialized.")
    }
    mPrinter?.let {
      val text = s.replace("\\[divider\\]".toRegex(), "- - - - - - - - - - - - - - - -")
      val lines = text.split("\\r?\\n".toRegex()).toTypedArray()
      // Each line is handled in this order: [center] is stripped and centered, [right] becomes a
      // tab, [column] wraps, then alignTabs right-aligns the text after a tab.
      for (line in lines) {
        var l = line
        if(l.startsWith("[center]")) {
          l = l.replace("\\[center\\]".toRegex(), "")
          l = center(l, RECEIPT_LINE_LENGTH);
        }
        if(l.startsWith("[right]")) {
          l = l.replace("\\[right\\]".toRegex(), "\t");
        }
        if(l.contains("[column]")) {
          l = alignColumn(l);
        }
        it.printText(alignTabs(l) + "\n")
      }
      it.printText("\n\n\n\n\n")
    }
    // If we don't catch an exception thrown when printing, check the status hasn't
    // changed
    if (state != STATE_CONNECTED) {
      throw IOException("Printer closed the connection during the print - receipt may not have printed.")
    }
  }

  override fun makeConnection(device: BluetoothDevice) {
    // The handler is attached before openConnection so the driver has a target for status messages
    // from the start.
    mPrinter = BluetoothPrinter(device)
    mPrinter?.let {
      it.setCurrentPrintType(PrinterType.TIII)
      it.setHandler(mHandler)
      it.setEncoding("windows-1252")

      adapter?.cancelDiscovery()
      it.openConnection()
    }
  }

  override fun closeConnection() {
    mPrinter?.let {
      // Detaching the handler first keeps status messages from the closing driver away from this
      // instance.
      it.setHandler(null)
      it.closeConnection()
      mPrinter = null
    }
    state = STATE_NONE
    mHandler.removeMessages(STATE_KEEPAWAKE)
  }

  /**
   * Returns true only when the state is STATE_CONNECTED and the probe write succeeds; success
   * queues the next ping, so each print also pushes the keep-awake back by a full interval.
   */
  @Synchronized
  fun initPrinter(): Boolean {
    // STATE_KEEPAWAKE is also the message of the keep-awake ping
    mHandler.removeMessages(STATE_KEEPAWAKE)
    // Probe buffer; printByteData returning -1 is treated as a dead link and tears the connection
    // down.
    val buffer = byteArrayOf(0x1B, 0x40)
    if (state == STATE_CONNECTED) {
      mPrinter?.let {
        if ((it.printByteData(buffer)) == -1) {
          mPrinter?.closeConnection()
          state = STATE_NONE
          mHandler.removeMessages(STATE_KEEPAWAKE)
          return false
        }
        mHandler.sendEmptyMessageDelayed(
          STATE_KEEPAWAKE,
          KEEPAWAKE_INTERVAL.toLong()
        )
        return true
      }
    }
    return false
  }

  /**
   * Right-aligns the text after the first tab run so the line ends at column 32: for
   * "Total\t$5.00", "$5.00" is formatted to width 27. Parts past the second are dropped, and the
   * width never goes below 1.
   */
  private fun alignTabs(str: String): String {
    var result = str
    val parts = str.split("\\t+".toRegex()).toTypedArray()
    if (parts.size > 1) {
      result =
        parts[0] + String.format("%1" + "$" + (RECEIPT_LINE_LENGTH - parts[0].length).coerceAtLeast(1) + "s", parts[1])
    }
    return result
  }

  /**
   * Indents continuation lines to the tag's index, so a tag at index 4 gives a newline plus four
   * spaces. Past 32 characters it backs up to a space no further back than the column start on the
   * current line, otherwise it breaks at the current index, then drops one leading space after the
   * break.
   */
  private fun alignColumn(s: String): String {
    val columnStart = s.indexOf("[column]")
    var toWrap =
      StringBuilder(s.replace("\\[column\\]".toRegex(), ""))
    var wrap = "\n"
    wrap = wrap.padEnd(columnStart + 1, ' ')

    var charCounter = 0;
    var i = 0;

    while (i < toWrap.length) {
      charCounter++;
      if (charCounter > RECEIPT_LINE_LENGTH) {
        var breakpoint = i;
        while (!((toWrap[breakpoint] == ' ')) && breakpoint >= (i - RECEIPT_LINE_LENGTH + columnStart)) {
          breakpoint--;
        }
        // Break at the space found, unless the search ran past the column start
        if (breakpoint != (i - RECEIPT_LINE_LENGTH + columnStart - 1)) {
          i = breakpoint;
        }

        toWrap.insert(i, wrap);
        val nextchar = i + wrap.length;
        if (nextchar <= toWrap.length) {
          if (toWrap[nextchar] == ' ') {
            toWrap.deleteCharAt(nextchar);
          }
        }

        charCounter = 0;
      }
      i++;
    }

    return toWrap.toString();
  }

  /**
   * Pads by half the free width, so "Hello" in 32 gets 13 spaces. Longer text splits at the last
   * space at or before len, or at len if there is none, and the rest is centered recursively.
   */
  private fun center(str: String, len: Int): String {
    val str = str.trim { it <= ' ' }
    if (str.length < len) {
      return str.padStart(str.length + ((len - str.length) / 2), ' ');
    } else {
      val breakpoint = str.lastIndexOf(" ", len).let { if(it < 0) len else it };
      var s = str.substring(0, breakpoint);

      s = s.trim { it <= ' ' };

      return (s.padStart(s.length + ((len - s.length) / 2), ' ') + "\n" + center(str.substring(breakpoint), len));
    }
  }

  override fun deviceName(): String {
    return DEVICE_NAME;
  }

  /**
   * The weak reference lets the printer be collected; any messages that arrive after that are
   * ignored.
   */
  private class FreemanPrinterHandler(printer: FreemanPrinter) : Handler() {
    private val mInstance = WeakReference(printer)
    /**
     * Runs the block on the IO dispatcher, off the handler's thread.
     */
    private fun dispatch(block: suspend CoroutineScope.() -> Unit) {
      GlobalScope.launch(Dispatchers.IO) {
        block()
      }
    }

    override fun handleMessage(msg: Message) {
      val printer = this.mInstance.get() ?: return
      when (msg.what) {
        // Connecting
        100 -> printer.state = STATE_CONNECTING
        // Connected: start the keep-awake cycle
        101 -> {
          printer.state = STATE_CONNECTED
          dispatch {
            sendEmptyMessageDelayed(
              STATE_KEEPAWAKE,
              KEEPAWAKE_INTERVAL.toLong()
            )
          }
        }
        // Connection lost or failed
        102 -> dispatch { printer.close() }
        103 -> dispatch { printer.close() }
        // Keep-awake
        STATE_KEEPAWAKE -> dispatch { printer.initPrinter() }
      }
    }
  }

  companion object {
    private const val TAG = "FreemanPrinter"
    private const val D = true
    const val KEEPAWAKE_INTERVAL = 30000
    const val DEVICE_NAME = "POS58V"
    /**
     * Characters per receipt line, used by all alignment helpers.
     */
    private const val RECEIPT_LINE_LENGTH = 32;
  }
}
