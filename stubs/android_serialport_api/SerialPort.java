// Stand-in for android_serialport_api.SerialPort: the real one opens a serial device node through
// native code, and no such device can be had here. It never touches the machine's device nodes;
// what is written is kept in memory per device path, where tests can read it.
package android_serialport_api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SerialPort {
    /** Everything written so far, by device path. */
    private static final Map<String, ByteArrayOutputStream> WRITTEN = new HashMap<>();

    private final String path;
    private final OutputStream out = new PortOutputStream();
    /** Set when the port or its output stream is closed; writes then fail. */
    private volatile boolean closed;

    /**
     * @param grantAccess whether to make the device node accessible before opening it; it has no
     *     effect here, since no device node is opened.
     */
    public SerialPort(File device, int baudrate, int flags, boolean grantAccess)
            throws SecurityException, IOException {
        this.path = device.getAbsolutePath();
    }

    /** Writes to the in-memory buffer of this port's device. */
    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        closed = true;
    }

    /** Everything written to the device so far, or an empty array when nothing was. */
    public static byte[] written(File device) {
        synchronized (WRITTEN) {
            ByteArrayOutputStream buffer = WRITTEN.get(device.getAbsolutePath());
            return buffer == null ? new byte[0] : buffer.toByteArray();
        }
    }

    /** Forgets everything written to every device. */
    public static void clearWritten() {
        synchronized (WRITTEN) {
            WRITTEN.clear();
        }
    }

    private class PortOutputStream extends OutputStream {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            Objects.checkFromIndexSize(off, len, b.length);
            if (closed) {
                throw new IOException("Serial port " + path + " is closed");
            }
            synchronized (WRITTEN) {
                WRITTEN.computeIfAbsent(path, p -> new ByteArrayOutputStream()).write(b, off, len);
            }
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
