// Stands in for the ESC/POS printer library's
// com.dantsu.escposprinter.exceptions.EscPosBarcodeException.
package com.dantsu.escposprinter.exceptions;

/** Thrown when a barcode in the text cannot be made. */
public class EscPosBarcodeException extends Exception {
    public EscPosBarcodeException(String message) {
        super(message);
    }
}
