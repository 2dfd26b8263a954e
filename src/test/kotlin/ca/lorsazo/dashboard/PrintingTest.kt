/*
 * Drives PrintingModule through promise calls against a Robolectric Bluetooth adapter and the
 * in-memory SerialPort, checking which printer model talks over which link and the exact text each
 * prints. Every test first calls start, which resets permissions, adapter state, bonded devices,
 * stored preferences, serial output and PrintManager's initialized flag before running
 * PrintManager.init, so state kept across tests does not leak. Bluetooth output goes through the
 * single shadow RFCOMM socket and is read back by sent(). The je model writes to /dev/ttyS1, read
 * back with SerialPort.written.
 */
package ca.lorsazo.dashboard

import android.Manifest.permission.BLUETOOTH_ADVERTISE
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.bluetooth.BluetoothAdapter
import android.os.Looper.getMainLooper
import android_serialport_api.SerialPort
import ca.lorsazo.dashboard.helpers.AppPreferences
import ca.lorsazo.dashboard.printing.PrintManager
import com.facebook.react.bridge.JavaOnlyMap
import java.io.File
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter

@RunWith(RobolectricTestRunner::class)
class PrintingTest {
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    /**
     * Set only by start, so each test calls start before any module call.
     */
    private lateinit var m: PrintingModule

    /** A fresh process's start (PrintManager.init) on this Bluetooth state, permissions granted. */
    private fun start(vararg bonded: String, on: Boolean = true) {
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE)
        shadowOf(adapter).setEnabled(on)
        bond(*bonded)
        // Clearing preferences drops any stored model and flag, so the default model applies.
        AppPreferences.getPreferences(app).edit().clear().commit()
        SerialPort.clearWritten()
        // Resetting the flag lets init run again in this test; otherwise an earlier test's init
        // would stand.
        PrintManager.initialized.set(false)
        PrintManager.init(app)
        m = module()
    }

    /**
     * Names get addresses 00:11:22:33:44:50, then ...51 and so on by index, and the set replaces
     * whatever was bonded before.
     */
    private fun bond(vararg names: String) = shadowOf(adapter).setBondedDevices(names.mapIndexed { i, n ->
        adapter.getRemoteDevice("00:11:22:33:44:5$i").also { shadowOf(it).setName(n) }
    }.toSet())

    /**
     * Each call gets its own promise, so one call's result never shows up in another's.
     */
    private fun call(f: (RecordingPromise) -> Unit): Any? = RecordingPromise().also(f).await().value
    private fun model(name: String) = m.setSelectedPrinterModel(JavaOnlyMap.of("printerName", name))

    /** The RFCOMM socket Robolectric hands out (one for all devices). */
    private fun socket() = adapter.getRemoteDevice("00:11:22:33:44:50").createRfcommSocketToServiceRecord(UUID.randomUUID())

    private fun sent(): String {
        val sink = shadowOf(socket()).outputStreamSink
        // Reading every available byte empties the sink, so each sent() sees only output since the
        // last read; windows-1252 decodes single-byte text such as é.
        return String(sink.readNBytes(sink.available()), charset("windows-1252"))
    }

    @Test
    fun freemanPrintsReceiptOverBluetooth() {
        start("POS58V")
        model("freeman")
        // Only the type of connectPrinter's result is checked, not whether it is true.
        assertTrue(call { m.connectPrinter(it) } is Boolean)
        assertEquals(true, call { m.isPrinterCommunicating(it) })
        assertEquals(true, call { m.isPrinterConnected(it) })
        assertEquals(true, call { m.testIfPrinterPaired(it) })
        assertEquals(true, call {
            m.print("[center]Order 12\nBurger[column] with a long note that wraps\nTotal\t\$9.50\n[divider]", it)
        })
        // The expected text is 32 columns wide: Order 12 has 8 characters, centred with (32 - 8) /
        // 2 = 12 spaces; Total + 22 spaces + $9.50 is 5 + 22 + 5 = 32; adding wraps to the
        // 28-character Burger line would pass 32, so it moves to a new line indented by 6; the
        // divider has 31 characters.
        assertEquals("\u001b@" + " ".repeat(12) + "Order 12\nBurger with a long note that\n      wraps\nTotal" +
            " ".repeat(22) + "\$9.50\n" + "- ".repeat(15) + "-\n" + "\n".repeat(5), sent())
    }

    @Test
    fun alleyConnectsAtStartAndPrintsInWindows1252() {
        start("MP300") // default model
        // The connection at start happens in the background, so this polls up to 300 times, idling
        // the main looper and sleeping 10 ms each time, for about 3 s at most.
        for (i in 1..300) {
            if (PrintManager.getInstance().isConnected) break
            shadowOf(getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(true, call { m.isPrinterConnected(it) })
        assertEquals(true, call { m.print("[center]Café Central on the long main street\n[right]Paid", it) })
        // Also 32 columns: the 29-character first line gets (32 - 29) / 2 = 1 leading space,
        // street gets (32 - 6) / 2 = 13, and Paid is right-aligned after 28 spaces.
        assertEquals("\u001b@ Café Central on the long main\n" + " ".repeat(13) + "street\n" +
            " ".repeat(28) + "Paid\n" + "\n".repeat(5), sent())
    }

    @Test
    fun serialPrinterPrintsOnTtyS1AndModelChangeClosesBluetoothDriver() {
        start("POS58V")
        model("freeman")
        assertEquals(true, call { m.isPrinterCommunicating(it) })
        model("je")
        assertEquals(true, call { m.print("[center]Order 12\n[right]Paid\nBurger\t\$9.50\n[divider]", it) })
        // On serial, lines carry no padding spaces: a control prefix comes before each line, lines
        // end in \r\n, the tab line is 6 + 34 + 5 = 45 columns and the divider has 25 characters.
        assertEquals("\u001ba\u0001Order 12\r\n\u001ba\u0002Paid\r\n\u001ba\u0000Burger" + " ".repeat(34) +
            "\$9.50\r\n\u001ba\u0000" + "- ".repeat(12) + "-\r\n\u001bd\u0005\u001dVB\u0000",
            String(SerialPort.written(File("/dev/ttyS1")), charset("Cp437")))
        // Choosing je closed the Bluetooth driver, so the shared socket is no longer connected,
        // and going back to freeman does not reconnect it.
        assertFalse(socket().isConnected)
        model("freeman")
        assertEquals(false, call { m.isPrinterConnected(it) })
    }

    @Test
    fun modelPreferenceAndEnabledFlag() {
        start("MP300", on = false)
        // Bluetooth is off, yet the default model counts as paired because MP300 is bonded.
        assertEquals(true, call { m.testIfPrinterPaired(it) }) // alley by default
        model("freeman")
        m.setSelectedPrinterModel(JavaOnlyMap())
        // A map without printerName does not bring back the default: pairing now fails though
        // MP300 is still bonded.
        assertEquals(false, call { m.testIfPrinterPaired(it) })
        model("JE")
        // Upper-case JE reports connected even with Bluetooth off, as the serial model does.
        assertEquals(true, call { m.isPrinterConnected(it) })
        model("je")
        // Writing the flag straight into preferences is enough to make both calls fail, and
        // nothing reaches the serial port.
        AppPreferences.getPreferences(app).edit().putBoolean(AppPreferences.PREF_KEY_PRINTER_ENABLED.name, false).commit()
        assertEquals(false, call { m.isPrinterConnected(it) })
        assertEquals(false, call { m.print("x", it) })
        assertEquals(0, SerialPort.written(File("/dev/ttyS1")).size)
    }

    @Test
    fun bluetoothOffUnpairedOrDroppedLinkFail() {
        start("POS58V", on = false)
        model("freeman")
        assertEquals(false, call { m.isBluetoothEnabled(it) })
        assertEquals(false, call { m.isPrinterCommunicating(it) })
        shadowOf(adapter).setEnabled(true)
        // A bonded device with the wrong name: the adapter is on, but freeman's printer is absent,
        // so printing fails.
        bond("MP300")
        assertEquals(true, call { m.isBluetoothEnabled(it) })
        assertEquals(false, call { m.print("x", it) })
        bond("POS58V")
        assertEquals(true, call { m.isPrinterCommunicating(it) })
        shadowOf(socket()).outputStreamSink.close() // the link drops
        assertEquals(false, call { m.print("x", it) })
        assertEquals(false, call { m.isPrinterConnected(it) })
        assertEquals(true, call { m.isBluetoothSupported(it) })
        // isBluetoothSupported follows this static shadow setting from one call to the next.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        assertEquals(false, call { m.isBluetoothSupported(it) })
    }
}
