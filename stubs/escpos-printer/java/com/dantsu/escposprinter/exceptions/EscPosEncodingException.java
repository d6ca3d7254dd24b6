// Stands in for the ESC/POS printer library's
// com.dantsu.escposprinter.exceptions.EscPosEncodingException.
package com.dantsu.escposprinter.exceptions;

/** Thrown when the text cannot be encoded in the printer's charset. */
public class EscPosEncodingException extends Exception {
    public EscPosEncodingException(String message) {
        super(message);
    }
}
