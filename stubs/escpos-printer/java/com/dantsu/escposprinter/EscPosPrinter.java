// Stands in for the ESC/POS printer library's com.dantsu.escposprinter.EscPosPrinter.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

/**
 * A receipt printer reached through a connection. The stand-in sends the formatted text as it is
 * (tags included), after a header line giving the paper width.
 */
public class EscPosPrinter {

    private final BluetoothConnection connection;
    private final float printerWidthMM;

    /**
     * Ignores printerDpi and printerNbrCharactersPerLine, which the library uses to lay out lines
     * and images.
     */
    public EscPosPrinter(BluetoothConnection connection, int printerDpi, float printerWidthMM,
                         int printerNbrCharactersPerLine) throws EscPosConnectionException {
        if (connection == null) {
            throw new EscPosConnectionException("No printer connected");
        }
        this.connection = connection;
        this.printerWidthMM = printerWidthMM;
    }

    /**
     * Prints the text. Only a failed write is reported (EscPosConnectionException); the other
     * exceptions are declared as the callers expect them.
     */
    public void printFormattedText(String text) throws EscPosConnectionException,
            EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        String body = text.endsWith("\n") ? text : text + "\n";
        connection.write("--- " + printerWidthMM + "mm ---\n" + body);
    }
}
