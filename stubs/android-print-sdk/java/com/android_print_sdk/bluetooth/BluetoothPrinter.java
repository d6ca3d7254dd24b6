// Stands in for the printer SDK's com.android_print_sdk.bluetooth.BluetoothPrinter.
// The printer is a device: what it would print is appended, as UTF-8 text, to the file named by
// the system property "printer.output" (default target/printer-output.txt, relative to the
// working folder).
package com.android_print_sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.android_print_sdk.Barcode;
import com.android_print_sdk.PrinterType;
import com.android_print_sdk.Table;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A receipt printer reached over Bluetooth. */
public class BluetoothPrinter {

    /** Message sent to the handler while the connection is being made. */
    private static final int MESSAGE_CONNECTING = 100;
    /** Message sent to the handler once the printer is connected. */
    private static final int MESSAGE_CONNECTED = 101;
    /** Message sent to the handler once the connection is closed. */
    private static final int MESSAGE_CLOSED = 103;

    /** System property naming the file that receives the printed text. */
    private static final String OUTPUT_PROPERTY = "printer.output";

    private static final String TAG = "BluetoothPrinter";

    private PrinterType printType = PrinterType.Printer_80;
    private Handler handler;

    public BluetoothPrinter(BluetoothDevice device) {
    }

    public void setCurrentPrintType(PrinterType printType) {
        this.printType = printType;
    }

    /** Accepted; the output file is always written as UTF-8. */
    public void setEncoding(String encoding) {
    }

    /** The handler that receives the connection messages. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Accepted; the stand-in printer needs no pairing check. */
    public void setNeedVerify(boolean needVerify) {
    }

    /** Connects: the handler gets "connecting" (100), then "connected" (101). */
    public void openConnection() {
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_CONNECTING);
            handler.sendEmptyMessage(MESSAGE_CONNECTED);
        }
    }

    /** Disconnects: the handler gets "closed" (103). */
    public void closeConnection() {
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_CLOSED);
        }
    }

    /** Resets the printer; a header line with the paper width starts the printout. */
    public void init() {
        write("--- " + printType.getPaperWidthMM() + "mm ---\n");
    }

    /** Accepted (alignment and paper feed settings); the output file holds plain text. */
    public void setPrinter(int command, int value) {
    }

    /** Accepted (character size); the output file holds plain text. */
    public void setCharacterMultiple(int width, int height) {
    }

    /** Accepted (left margin); the output file holds plain text. */
    public void setLeftMargin(int left, int right) {
    }

    public void printText(String text) {
        write(text);
    }

    public void printBarCode(Barcode barcode) {
        write(barcode.toText());
    }

    public void printTable(Table table) {
        write(table.toText());
    }

    public void cutPaper() {
        write("--- cut ---\n");
    }

    private static void write(String text) {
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
            Log.e(TAG, "cannot write to printer output " + file, e);
        }
    }
}
