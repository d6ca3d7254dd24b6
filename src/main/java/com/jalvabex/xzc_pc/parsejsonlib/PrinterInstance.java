/*
 * Wraps a Bluetooth printer connection. Text is encoded with the charset field and written as
 * bytes through the port. Label page setup, page print and JSON-built commands all end in that
 * same write path. The port is created in the constructor, and every send uses it.
 */
package com.jalvabex.xzc_pc.parsejsonlib;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class PrinterInstance {
    private BluetoothPort myPrinter;
    static byte temp = -1;
    private static final String TAG = "PrinterInstance";
    /**
     * printText encodes every text send with this charset.
     */
    private String charsetName = "gbk";

    /**
     * 通过蓝牙端口连接打印机
     * @param context
     * @param address
     */
    public PrinterInstance(Context context, String address, Handler handler){
         myPrinter = new BluetoothPort(context, address, handler);

    }
    /**
     * 发送字节数组
     * @param command
     */
    public int sendByteData(byte[] command){
        // A null command returns -1 without touching the port; otherwise the port's write result
        // is passed back.
        int result = -1;
        if(command != null){
            Log.i(TAG, "sendByteData length is: "+command.length);
            Log.i(TAG, "data:" + Arrays.toString(command));
            result = myPrinter.write(command);
        }
        return  result;
    }

    public int printText(String text){
        byte[] command = null;
        try {
            if(charsetName != ""){
                command = text.getBytes(charsetName);
            }else{
                command = text.getBytes();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return  sendByteData(command);
    }

    /**
     * 设置标签纸尺寸
     * @param width
     * @param height
     */
    public void prn_PageSetup(int width, int height){
        // Builds a page-setup command string and sends it through printText, so it is encoded like
        // any other text.
        printText(LabelPrint.label_set_page(width, height, 0));
    }

    /**
     * 打印标签纸内容
     * @param width
     * @param height
     */
    public void prn_PagePrint(int width, int height){
        printText(LabelPrint.label_print(width, height));
    }

    public void prn_date(String data){
        // Only the first command from the parsed list is sent, and an empty list makes get(0)
        // throw.
        List<byte[]> listbyte = NewLablePrinter.parserFromJson(data);
        sendByteData(listbyte.get(0));
    }
}
