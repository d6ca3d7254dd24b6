// Stands in for the ESC/POS printer library's
// com.dantsu.escposprinter.exceptions.EscPosParserException.
package com.dantsu.escposprinter.exceptions;

/** Thrown when the formatted text cannot be parsed. */
public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }
}
