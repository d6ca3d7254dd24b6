// Stands in for the printer SDK's com.android_print_sdk.Table.
package com.android_print_sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A table of text columns. The header and each row hold cells split by the separator; each
 * column is padded to its width in characters.
 */
public class Table {

    private final String header;
    private final String separator;
    private final int[] widths;
    private final List<String> rows = new ArrayList<>();
    private boolean hasSeparator;

    public Table(String header, String separator, int[] widths) {
        this.header = header;
        this.separator = separator;
        this.widths = widths;
    }

    public void add(String row) {
        rows.add(row);
    }

    /** With a separator, a dashed line is printed under the header. */
    public void setHasSeparator(boolean hasSeparator) {
        this.hasSeparator = hasSeparator;
    }

    /** The table as printed lines. */
    public String toText() {
        StringBuilder text = new StringBuilder(line(header));
        if (hasSeparator) {
            int total = 0;
            for (int width : widths) {
                total += width;
            }
            for (int i = 0; i < total; i++) {
                text.append('-');
            }
            text.append('\n');
        }
        for (String row : rows) {
            text.append(line(row));
        }
        return text.toString();
    }

    // One row: each cell trimmed, and padded so the next cell starts where its column does
    // (at least one space apart when a cell is too long).
    private String line(String row) {
        String[] cells = row.split(Pattern.quote(separator), -1);
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            line.append(cells[i].trim());
            if (i < cells.length - 1) {
                do {
                    line.append(' ');
                } while (line.length() < sum(i + 1));
            }
        }
        return line.append('\n').toString();
    }

    private int sum(int columns) {
        int total = 0;
        for (int i = 0; i < columns && i < widths.length; i++) {
            total += widths[i];
        }
        return total;
    }
}
