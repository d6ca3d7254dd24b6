// Stands in for the label printer's Bluetooth port (com.jalvabex.xzc_pc.parsejsonlib.BluetoothPort).
// The printer is a device: this is the same port as the com.example.iprtlabelprinterlibrary
// stand-in, so the bytes sent to it go to the file named by the system property
// "labelprinter.output".
package com.jalvabex.xzc_pc.parsejsonlib;

import android.content.Context;
import android.os.Handler;

/** The Bluetooth link to one label printer. */
public class BluetoothPort extends com.example.iprtlabelprinterlibrary.BluetoothPort {

    public BluetoothPort(Context context, String address, Handler handler) {
        super(context, address, handler);
    }
}
