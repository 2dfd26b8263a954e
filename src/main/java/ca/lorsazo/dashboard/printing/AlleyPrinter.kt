package ca.lorsazo.dashboard.printing

import android.content.Context

/**
 * Bluetooth driver of the MP300, which takes the same receipts and commands as the POS58V.
 */
class AlleyPrinter(context: Context) : FreemanPrinter(context) {
    override fun deviceName(): String = DEVICE_NAME

    companion object {
        const val DEVICE_NAME = "MP300"
    }
}
