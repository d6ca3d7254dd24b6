package com.example.iprtlabelprinterlibrary;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class PrinterInstance {
	private static final String TAG = "PrinterInstance";
    
	private BluetoothPort myPrinter = null;
	private String charsetName = "gbk";

	 /**
	 * @param context 上下文对象
	 * @param address 蓝牙地址信息
	 * @param handler 处理蓝牙信息
	 */
	public PrinterInstance(Context context,String address,Handler handler) {  
		myPrinter = new BluetoothPort(context,address,handler);
	}
	/**
	 * 发送byte型数据 
	 * @param buffer 内容
	 * @return 写入结果，内容为空时返回-1
	 */
	public int sendByteData(byte[] buffer) {
		// A null buffer returns -1 without touching the port.
		int result = -1;
		if (buffer != null) {
			Log.i("PrinterInstance", "sendByteData length is: " + buffer.length);			
			// Logs every byte, so large buffers produce very long log lines.
			Log.i("PrinterInstance", "data:" + Arrays.toString(buffer));
			result = myPrinter.write(buffer);
		}
		return result;
	}
	/**
	 * 页面设置
	 * @param ho页宽
	 * @param ve标签纸的长度
	 */
	public void prn_PageSetup(int ho,int ve) {
		// ho lands in PAGE-WIDTH and ve in the header line of label_set_page.
		printText(LabelPrint.label_set_page(ho, ve, 0));
	}
	/**
	 * 发送字符串数据
	 * @param data字符串
	 * @return 写入结果，编码失败时返回-1
	 */
	public int printText(String data) {  
		// If encoding fails, s1 stays null and the call returns -1 without sending.
		byte[] s1 = null;
		try {
			s1 = (charsetName != "") ? data.getBytes(charsetName) : data
					.getBytes();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sendByteData(s1);
	}
    //开启连接
	public  void open(){ 
	    myPrinter.open();
	}
	//关闭连接
	public  void close(){  
	   myPrinter.close();
	}	
	//获取打印机状态
	public int Status() {
		return myPrinter.getState();
	}
	/**
	 * 打印
	 * @mode：打印格式：R_0=0,R_90=1,R_180=2
	 * @num: 为1时加入FORM指令
	 */
    public void prn_PagePrint(int mode,int num) //页面总打印设置
    {
    	// Per label_print, a mode other than 1 or 2 prints with rotation 0.
    	printText(LabelPrint.label_print(mode, num));
    }    
    /**
     * 画直线
     * @lin 线条粗细
     * @x 起始点x轴
     * @y 起始点Y轴
     * @len1 输入x轴值
     * @len2输入y轴值：终点坐标
     */
	public void prn_DrawLine(int lin,int x,int y,int len1,int len2)  //直线打印
	{
		printText(LabelPrint.label_put_lines(lin, x, y, len1, len2));

	}
	/**
	 * 条形码打印
	 * @param x 起始X
	 * @param y 起始Y
	 * @param iHigh 高度
	 */
	public void prnBarCode(int type,int anThick,int x,int y,int iHigh,String sBarCode){
		printText(LabelPrint.label_put_drawBarCode(type,anThick,x,y,iHigh,sBarCode));
	}
	public void prn_drawBarCode(int x,int y,String sBarCode,int BarType,int TotalBar,int BarWidth,int unit){
		printText(LabelPrint.label_put_drawBarCode(x,y,sBarCode,BarType,TotalBar,BarWidth,unit));
	}
	/**
	 * 画框：反色
	 * @param lin 反色线条粗细
	 * @param x 起始X
	 * @param y 起始Y
	 * @param len1 结束X
	 * @param len2 结束Y
	 */
	public void inverse(int lin,int x,int y,int len1,int len2){  //反色
		printText(LabelPrint.inverse(lin,x,y,len1,len2));		
	}
	/**
	 * 水印
	 * @param level 水印大小等级
	 */
	public void setWaterMark(int level){
		printText(LabelPrint.setWaterMark(level));
	}
	/**
	 * 二维码打印
	 * @param x 起始X
	 * @param y 起始Y
	 * @param version CODE 2D条码 Model版本
	 * @param size CODE 2D条码 宽度,以点为单位
	 * @param code CODE 2D条码 编码范本
	 * @param isV 竖直
	 */
	public void prn_drawQrCode(int x,int y, int version,int size,String code,int isV){
		printText(LabelPrint.label_put_drawQrCode(x, y, version, size, code, isV));
	}
    /**
     * 发送二进制数据
     * @param data 二进制数据
     */
	public void send(byte[] data){
		sendByteData(data);
	}
	/**
	 * 打印文本
	 * @param x 起始X坐标
	 * @param y 起始Y坐标
	 * @param hspc 水平放大
	 * @param vspc 垂直放大
	 * @param rot 顺时针旋转
	 * @param font SETBOLD 参数
	 * @param reverse UT 参数
	 * @param bold IT 参数
	 * @param str 内容
	 */
	public  void prn_drawText(int x, int y, String str,int hspc,int vspc,int rot,int font,int reverse,int bold){  //文本打印
		printText(LabelPrint.label_put_text(x, y, str, hspc, vspc, rot, font, reverse, bold));
	}
	/**
	 * 文本打印
	 * @param bold
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param str
	 */
	public void prnText(int bold,int x, int y, int width, int height, String str)	//文本打印
    {
    	printText(LabelPrint.prn_text(bold, x, y, width, height, str));
    	
    }
	/**
	 * 传入打印模板的json文本 打印
	 * @param str 打印模板
	 */
	public void prn_date(String str){   //json数据  批量打印
		NewLablePrinter lablePrinter = new NewLablePrinter();
		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		arrayList = lablePrinter.parserFromJson(str);
		System.out.println("size = "+arrayList.size());
		// Each parsed command block is sent in order and write results are ignored. An empty list
		// sends nothing.
		for(byte[] temp : arrayList){
			sendByteData(temp);
		}		
	}

	/**
	 * Holds the last status byte between calls. The value -1 means nothing has been read.
	 */
	static byte temp = (byte)-1;
	// 最多读取3次状态字节；未读到数据时返回3
	public static int getPrinterStatus() {
		int judge = 0;
		int i = 0 ;
		// Stops early as soon as a byte other than -1 arrives. A received 0xFF byte also reads as
		// -1.
		while (i++<3&&temp == -1) {
			temp = BluetoothPort.getData(50);
		}
		Log.v("status1", "Utils2:"+temp);
		if (0 != (temp & 0x20)){
			judge = 1;
		}
		// Checked after 0x20, so when both bits are set the result is 2.
		if(0!=(temp &0x04)){
			judge = 2;
		}
		int flag;
		if(temp == -1){
			flag = 3;
		}else{
			flag = judge;	
		}
		Log.v("status1", "返回值:"+flag);
		if(temp!=-1){
			// Reset so the next call reads a fresh byte instead of reusing this one.
			temp = -1;
		}
		return flag;
	}
}
