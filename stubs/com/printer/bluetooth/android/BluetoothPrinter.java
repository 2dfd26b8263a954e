// Stand-in for the Bluetooth receipt printer SDK's BluetoothPrinter: the vendor SDK isn't served
// from any repository the build can use. It talks to the printer over a plain RFCOMM (SPP) socket
// and reports the connection state to a Handler.
package com.printer.bluetooth.android;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class BluetoothPrinter {
    /** Handler message codes. */
    private static final int STATE_CONNECTING = 100;
    private static final int STATE_CONNECTED = 101;
    private static final int STATE_CONNECT_FAILED = 102;
    private static final int STATE_CONNECTION_LOST = 103;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private volatile Handler handler;
    private volatile PrinterType printerType;
    private volatile Charset charset = Charset.defaultCharset();

    /** The socket being connected or connected; null when there is none. */
    private BluetoothSocket socket;
    /** Set once the socket has connected; null until then and after the connection ends. */
    private OutputStream out;

    public BluetoothPrinter(BluetoothDevice device) {
        if (device == null) {
            throw new NullPointerException("device");
        }
        this.device = device;
    }

    public void setCurrentPrintType(PrinterType type) {
        this.printerType = type;
    }

    /** Receives the connection state messages; null stops them. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Charset used by printText; an unknown name throws. */
    public void setEncoding(String charsetName) {
        this.charset = Charset.forName(charsetName);
    }

    /** Sends 100, then connects in the background and sends 101 when connected or 102 on failure. */
    public void openConnection() {
        closeConnection();
        send(STATE_CONNECTING);
        Thread thread = new Thread(this::connect, "BluetoothPrinter-connect");
        thread.setDaemon(true);
        thread.start();
    }

    private void connect() {
        BluetoothSocket s;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException | SecurityException e) {
            send(STATE_CONNECT_FAILED);
            return;
        }
        synchronized (this) {
            socket = s;
        }
        try {
            s.connect();
            OutputStream stream = s.getOutputStream();
            synchronized (this) {
                if (socket != s) {
                    // Closed (or reopened) while connecting: this socket is no longer wanted.
                    closeQuietly(s);
                    return;
                }
                out = stream;
            }
            send(STATE_CONNECTED);
        } catch (IOException | SecurityException e) {
            boolean wanted;
            synchronized (this) {
                wanted = socket == s;
                if (wanted) {
                    socket = null;
                }
            }
            closeQuietly(s);
            if (wanted) {
                send(STATE_CONNECT_FAILED);
            }
        }
    }

    /** Closes the socket, which also stops a connection still being made. */
    public void closeConnection() {
        BluetoothSocket s;
        synchronized (this) {
            s = socket;
            socket = null;
            out = null;
        }
        if (s != null) {
            closeQuietly(s);
        }
    }

    /** Writes the text in the set encoding; returns the bytes written, or -1. */
    public int printText(String text) {
        return printByteData(text.getBytes(charset));
    }

    /** Returns the number of bytes written, or -1 with no open connection or when the write fails. */
    public int printByteData(byte[] data) {
        BluetoothSocket s;
        OutputStream stream;
        synchronized (this) {
            s = socket;
            stream = out;
        }
        if (stream == null) {
            return -1;
        }
        try {
            stream.write(data);
            stream.flush();
            return data.length;
        } catch (IOException e) {
            boolean current;
            synchronized (this) {
                current = socket == s;
                if (current) {
                    socket = null;
                    out = null;
                }
            }
            if (current) {
                closeQuietly(s);
                send(STATE_CONNECTION_LOST);
            }
            return -1;
        }
    }

    private void send(int what) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what).sendToTarget();
        }
    }

    private static void closeQuietly(BluetoothSocket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // Nothing more to do with a socket that won't close.
        }
    }
}
