// Stands in for the ESC/POS printer library's
// com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections.
package com.dantsu.escposprinter.connection.bluetooth;

/** Finds paired Bluetooth printers. */
public class BluetoothPrintersConnections {

    private BluetoothPrintersConnections() {
    }

    /** The first paired printer; the stand-in device is always paired. */
    public static BluetoothConnection selectFirstPaired() {
        // The library returns null when no printer is paired.
        return new BluetoothConnection();
    }
}
