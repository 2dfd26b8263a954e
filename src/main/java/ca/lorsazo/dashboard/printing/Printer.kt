/*
 * Contract PrintManager uses for every driver; print may throw IOException.
 */
package ca.lorsazo.dashboard.printing

import java.io.IOException

interface Printer {
    fun connect()
    val isConnected: Boolean
    fun close()

    @Throws(IOException::class) fun print(str: String)
}
