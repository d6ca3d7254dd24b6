/*
 * Groups constants for printer code: Connect holds connection, print and result codes, and
 * BarcodeType maps each barcode symbology name to a one-byte value.
 */
package com.jalvabex.xzc_pc.parsejsonlib;

public class PrinterConstance {

    /**
     * All ten values in this group are distinct, mixing hex codes with the decimal results 101 to
     * 104.
     */
    public static class Connect{
        public static final int CONNECT_START = 0x1433;// 开始连接
        public static final int CONNECT_FINISH = 0x1434;// 连接结束
        public static final int CONNECT_CLOSE = 0x1559;// 连接关闭

        public static final int PRINT_START = 0x1557;
        public static final int PRINT_DONE = 0x1558;

        public static final int SUCCESS = 101;
        public static final int FAILED = 102;
        public static final int CLOSED = 103;

        public static final int NODEVICE = 104;
        public static final int TOAST = 0x1519;
    }

    public static class BarcodeType {
        public final static byte UPC_A = 0x00;
        public final static byte UPC_E = 0x01;
        public final static byte JAN13 = 0x02;
        public final static byte JAN8 = 0x03;
        public final static byte CODE39 = 0x04;
        public final static byte ITF = 0x05;
        public final static byte CODABAR = 0x06;
        /**
         * The first seven types run from 0x00 to 0x06 in sequence, while CODE128, CODE93 and the
         * two-dimensional codes use separate values outside that run.
         */
        public final static byte CODE128 = 0x49;
        public final static byte CODE93 = 0x48;
        public final static byte PDF417 = 0x64;
        public final static byte DATAMATRIX = 0x65;
        public final static byte QRCODE = 0x66;
    }
}
