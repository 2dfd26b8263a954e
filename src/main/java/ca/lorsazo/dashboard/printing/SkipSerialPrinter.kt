/*
 * Prints receipts on a serial-attached printer. print runs the text through
 * formatMessageForPrinter, encodes it as Cp437 and writes it to a port opened on first use.
 * Formatting splits the text into lines. For each line it picks an alignment sequence from a
 * [center] or [right] prefix, strips the alignment tags, wraps [column] lines and right-aligns the
 * text after a tab. The port lives in the companion object, so all instances share one handle;
 * close releases it and the next print reopens it.
 */
package ca.lorsazo.dashboard.printing

import android.util.Log
import android_serialport_api.SerialPort
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidParameterException

class SkipSerialPrinter : Printer {
    companion object {
        private const val TAG = "SkipSerialPrinter"
        /**
         * Line width in characters used both for wrapping in applyColumns and for tab padding in
         * applyTabs.
         */
        private const val RECEIPT_LINE_LENGTH = 45

        private const val RECEIPT_TEXT_LEFT = 0.toByte()
        private const val RECEIPT_TEXT_CENTER = 1.toByte()
        private const val RECEIPT_TEXT_RIGHT = 2.toByte()

        const val DEVICE_NAME = "H10"

        private var mSerialPortOp: SerialPort? = null

        private val serialPort: SerialPort?
            @Throws(SecurityException::class, IOException::class, InvalidParameterException::class, UnsatisfiedLinkError::class)
            get() {
                if (mSerialPortOp == null) {
                    // If the SerialPort constructor throws, nothing is cached and the exception
                    // leaves the getter, so the next print tries to open the port again.
                    mSerialPortOp = SerialPort(File("/dev/ttyS1"), 115200, 0, true)
                }
                return mSerialPortOp
            }

        private fun closeSerialPort() {
            if (mSerialPortOp != null) {
                mSerialPortOp!!.close()
                mSerialPortOp = null
            }
        }

        private fun cutPaper(): ByteArray {
            return byteArrayOf(0x1D.toByte(), 0x56.toByte(), 0x42.toByte(), 0x0)
        }
    }

    override val isConnected: Boolean
        get() = true

    override fun connect() {
        // Immaterial for Serial Printer
    }

    @Throws(IOException::class)
    override fun print(s: String) {
        // Failures, including an UnsatisfiedLinkError from the native port, are logged and
        // rethrown as an IOException. A null port skips the write.
        try {
            // With the safe calls, a null port or stream skips the write without any error.
            serialPort?.outputStream?.write(formatMessageForPrinter(s).toByteArray(Charset.forName("Cp437")))
        } catch (e: Error) {
            Log.e(TAG, "Error", e)
            throw IOException(e)
        } catch (e: Exception) {
            Log.e(TAG, "Exception", e)
            throw IOException(e)
        }
    }

    override fun close() {
        closeSerialPort()
    }

    private fun formatMessageForPrinter(s: String): String {
        // Dividers are expanded before the split, so a [divider] tag anywhere in the text is
        // replaced.
        val modifiedMessage = s.replace(Regex("\\[divider\\]"), "- - - - - - - - - - - - -")
        // Accepts both LF and CRLF input; every output line ends in CRLF, and a fixed byte
        // sequence and the cut bytes follow the last line.
        val messageArray = modifiedMessage.split(Regex("\\r?\\n"))
        return messageArray.fold("") { acc, next ->
            acc + determineAlignment(next) + applyTabs(applyColumns(removeAlignments(next))) + "\r\n"
        }.plus(String(byteArrayOf(27.toByte(), 100.toByte(), 5.toByte()))).plus(String(cutPaper()))
    }

    private fun determineAlignment(s: String): String {
        return when {
            // Only a leading tag sets alignment; [left], no tag or a tag further in gives left
            // alignment, yet removeAlignments strips every tag wherever it stands.
            s.startsWith("[center]") -> alignmentSignal(RECEIPT_TEXT_CENTER)
            s.startsWith("[right]") -> alignmentSignal(RECEIPT_TEXT_RIGHT)
            else -> alignmentSignal(RECEIPT_TEXT_LEFT)
        }
    }

    private fun removeAlignments(s: String): String {
        return s.replace(Regex("\\[right\\]"), "").replace(Regex("\\[left\\]"), "").replace(Regex("\\[center\\]"), "")
    }

    private fun alignmentSignal(b: Byte): String {
        return String(byteArrayOf(27.toByte(), 97.toByte(), b))
    }

    private fun applyTabs(s: String): String {
        var outString = s
        val tabSplit = s.split(Regex("\\t+"))
        if (tabSplit.size > 1) {
            // Only the first two tab-separated parts are kept. For example, "Total\t$5.00" becomes
            // "Total" plus "$5.00" right-aligned in a 40-wide field, 45 characters in all; the
            // field is at least 1 wide.
            outString = tabSplit[0] + String.format("%1$" + (RECEIPT_LINE_LENGTH - tabSplit[0].length).coerceAtLeast(1) + "s", tabSplit[1])
        }
        return outString
    }

    private fun applyColumns(s: String): String {
        var returnStr = s
        // Wraps lines longer than RECEIPT_LINE_LENGTH. Continuation lines are indented to where
        // [column] stood, e.g. "2x [column]..." indents them by 3 spaces.
        if (returnStr.contains("[column]")) {
            // Indentation comes from the first [column] only, but every occurrence is removed.
            val columnIndex = returnStr.indexOf("[column]")
            returnStr = returnStr.replace(Regex("\\[column\\]"), "")
            val sb = StringBuilder(returnStr)
            // Each break inserts a newline followed by columnIndex spaces.
            val newLines = "\n".padEnd(columnIndex + 1)
            var i = 0
            var index = 0
            while (index < sb.length) {
                // i counts characters since the last break; once it passes the line width the loop
                // looks back for a space to break at.
                i++
                if (i > RECEIPT_LINE_LENGTH) {
                    var i2 = index
                    while (sb[i2] != ' ' && i2 >= index - RECEIPT_LINE_LENGTH + columnIndex) {
                        i2--
                    }
                    // If the backward scan found no space within the allowed window, the break
                    // goes at the current index instead.
                    if (i2 != index - RECEIPT_LINE_LENGTH + columnIndex - 1)
                        index = i2
                    sb.insert(index, newLines)
                    val checkSpaceIndex = index + newLines.length
                    // When the break falls on a space, that space is now just after the inserted
                    // indent and is deleted, so continuation text lines up with the column.
                    if (checkSpaceIndex <= sb.length && sb[checkSpaceIndex] == ' ')
                        sb.deleteCharAt(checkSpaceIndex)
                    i = 0
                }
                index++
            }
            return sb.toString()

        } else {
            return returnStr
        }

    }
}
