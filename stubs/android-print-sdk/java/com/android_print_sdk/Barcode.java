// Stands in for the printer SDK's com.android_print_sdk.Barcode.
package com.android_print_sdk;

/**
 * A barcode to print: its ESC/POS type (73 is CODE128), three size and layout parameters, and
 * the content.
 */
public class Barcode {

    private final byte barcodeType;
    private final String content;

    public Barcode(byte barcodeType, int param1, int param2, int param3, String content) {
        this.barcodeType = barcodeType;
        this.content = content;
    }

    /** The barcode as one line of the printed text. */
    public String toText() {
        return "[BARCODE " + barcodeType + "] " + content + "\n";
    }
}
