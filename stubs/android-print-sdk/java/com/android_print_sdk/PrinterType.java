// Stands in for the printer SDK's com.android_print_sdk.PrinterType.
package com.android_print_sdk;

/** Paper width of the printer. */
public enum PrinterType {
    Printer_80(80);

    private final int paperWidthMM;

    PrinterType(int paperWidthMM) {
        this.paperWidthMM = paperWidthMM;
    }

    public int getPaperWidthMM() {
        return paperWidthMM;
    }
}
