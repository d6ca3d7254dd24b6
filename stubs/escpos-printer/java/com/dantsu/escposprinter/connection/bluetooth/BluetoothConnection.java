// Stands in for the ESC/POS printer library's
// com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection.
package com.dantsu.escposprinter.connection.bluetooth;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A paired Bluetooth printer. The printer is a device: what it would print is appended, as
 * UTF-8 text, to the file named by the system property "printer.output" (default
 * target/printer-output.txt, relative to the working folder).
 */
public class BluetoothConnection {

    /** System property naming the file that receives the printed text. */
    private static final String OUTPUT_PROPERTY = "printer.output";

    BluetoothConnection() {
    }

    /** Appends text to the printer's output file. */
    public void write(String text) throws EscPosConnectionException {
        File file = new File(System.getProperty(OUTPUT_PROPERTY, "target/printer-output.txt"));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file, true);
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new EscPosConnectionException("Unable to write to printer: " + e.getMessage());
        }
    }
}
