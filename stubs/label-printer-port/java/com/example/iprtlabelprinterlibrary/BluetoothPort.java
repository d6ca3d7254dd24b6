// Stands in for the label printer's Bluetooth port (com.example.iprtlabelprinterlibrary.BluetoothPort).
// The printer is a device: the bytes sent to it are appended to the file named by the system
// property "labelprinter.output" (default target/label-printer-output.bin, relative to the
// working folder).
package com.example.iprtlabelprinterlibrary;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The Bluetooth link to one label printer. */
public class BluetoothPort {

    /** System property naming the file that receives the bytes sent to the printer. */
    private static final String OUTPUT_PROPERTY = "labelprinter.output";

    private static final String TAG = "BluetoothPort";

    private int state = BluetoothProfile.STATE_DISCONNECTED;

    public BluetoothPort(Context context, String address, Handler handler) {
    }

    public void open() {
        state = BluetoothProfile.STATE_CONNECTED;
    }

    public void close() {
        state = BluetoothProfile.STATE_DISCONNECTED;
    }

    /** BluetoothProfile.STATE_CONNECTED after open, STATE_DISCONNECTED otherwise. */
    public int getState() {
        return state;
    }

    /** Sends the bytes; returns how many were sent, or -1 when the write fails. */
    public int write(byte[] data) {
        File file = new File(System.getProperty(OUTPUT_PROPERTY, "target/label-printer-output.bin"));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file, true);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return data.length;
        } catch (IOException e) {
            Log.e(TAG, "cannot write to label printer output " + file, e);
            return -1;
        }
    }

    /** Reads a status byte; the stand-in printer reports 0 (ready) at once. */
    public static byte getData(int timeoutMs) {
        return 0;
    }
}
