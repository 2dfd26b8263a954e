// Stand-in for the Bluetooth receipt printer SDK's printer models: the vendor SDK isn't served
// from any repository the build can use.
package com.printer.bluetooth.android;

public enum PrinterType {
    TIII
}
