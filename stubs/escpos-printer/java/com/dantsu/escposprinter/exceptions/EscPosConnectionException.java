// Stands in for the ESC/POS printer library's
// com.dantsu.escposprinter.exceptions.EscPosConnectionException.
package com.dantsu.escposprinter.exceptions;

/** Thrown when the printer cannot be reached or written to. */
public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
