/*
 * Builds label-printer commands as strings, one static method per command, with each line ending
 * in CR LF and each result logged under tag "zmg" before it is returned. label_set_page yields the
 * header lines that begin a label. The drawing methods yield lines for text, lines, boxes,
 * barcodes, QR codes, inverse areas and watermarks. label_print yields the closing PR/PRINT lines.
 * A static 8192-byte buffer with a fill count, filled by buf_write, is shared by every caller.
 */
package com.example.iprtlabelprinterlibrary;

import android.util.Log;

public class LabelPrint {
	private static final BasePrinter.PRotate Rotate_270 = null;
	private static final BasePrinter.PRotate Rotate_180 = null;
	private static final BasePrinter.PRotate Rotate_90 = null;
	/**
	 * Shared by all callers of the class, and nothing here resets LabelDataSize, so once the count
	 * nears 8192, later buf_write calls are dropped.
	 */
	public static byte[] LabelBuf = new byte[8192];
    public static int LabelDataSize=0;
    public static void buf_write(byte[] buf,int len,int x)
    {
    	// Copies are skipped when len more bytes would not fit in the buffer; each call appends len
    	// bytes and advances the count.
    	if(LabelDataSize+len<=8192){
    		for(int i=0;i<len;i++)
        	{
        		LabelBuf[LabelDataSize+i]=(byte)(buf[i]);
        	}
    		LabelDataSize+=len;
    	}
    }
    
    public static String label_set_page(int page_height, int page_width,int prm) //页面格式设置
    {
    	String out;
    	String lab1 = "! 0 200 200 ";  
    	// The second argument goes on the header line and the first goes after PAGE-WIDTH; for
    	// example, label_set_page(400, 600, 0) yields "! 0 200 200 600 1" then "PAGE-WIDTH 400".
    	out=lab1+page_width+" 1"+ "\r\n";
    	out=out+"PAGE-WIDTH "+page_height+"\r\n";
    	Log.i("zmg", out);
    	return out;
    }
    
    public static String label_put_box(int page_lsp,int x0, int y0, int page_height, int page_width )	//矩形打印
    {
    	String out;
    	String lab1="BOX "+x0+" "+y0+" "+page_height+" "+page_width+" "+page_lsp+"\r\n";
    	out=lab1;
    	Log.i("zmg", out);
    	return out;
    }
    
    public static String label_print(int mode_rotat, int label_number )//打印
    {
    	String out ;
    	int rotat=0;
    	// Only 1 and 2 pass through as rotation codes; any other value, negatives included,
    	// becomes 0.
    	switch(mode_rotat)
    	{
    		case 1:
    			rotat=1;
    			break;
    		case 2:
    			rotat=2;
    			break;
    		default :
    			rotat=0;
    	}
    	// A count of exactly 1 inserts FORM between PR and PRINT; for example, label_print(5, 1)
    	// gives "PR 0", "FORM", "PRINT", while any other count gives just PR and PRINT.
    	if(label_number==1)out="PR "+rotat+"\r\nFORM"+"\r\nPRINT"+"\r\n";
    	else {
    		out="PR "+rotat+"\r\nPRINT"+"\r\n";
    		
    	}
    	Log.i("zmg", out);

    	return out;
    }
    
    
    
    public static String label_put_lines(int page_lsp,int x0, int y0, int page_height, int page_width )//直线
    {
    	String out;
    	String lab1="LINE "+x0+" "+y0+" "+page_height+" "+page_width+" "+page_lsp+"\r\n";
    	out=lab1;
    	Log.i("zmg", out);

    	return out;
    }
    
    //条形码
    public static String label_put_barcode(int x,int y,String str,int codetype,int ratio,int barwidth,int barheight)
    {
    	String out;
    	String lab1="B ";
    	// A nonzero ratio only switches the prefix to VB; the 128 symbology and the "1 2" values
    	// that follow are fixed.
    	if(ratio!=0)lab1="VB ";
    	lab1=lab1+"128 ";
    	out=lab1+"1 2 "+barheight+" "+x+" "+y+" "+str+"\r\n";
    	Log.i("zmg", out);

    	return out;
    }
    
    
    public static String label_put_drawBarCode(int type,int anThick,int x,int y,int iHigh,String sBarCode){
    	String out;
    	String lab1 = "B ";
    	lab1 = lab1 +"128 ";
    	out = lab1 + type+" "+anThick+" "+x+" "+y+" "+iHigh+" "+sBarCode+"\r\n";
    	Log.i("zmg", out);

    	return out;
    }
    
    public static String label_put_drawBarCode(int x,int y,String sBarCode,int BarType,int TotalBar,int BarWidth,int unit){
    	String out;
    	String lab1 = "B"+" ";
    	if(unit !=0){
    		lab1 = "V"+lab1;
    	}

    	lab1 = lab1 +"128 "+1+" 2 ";
    	out = lab1 +x+" "+y+" "+BarWidth+" "+sBarCode+"\r\n";
    	Log.i("zmg", out);

    	return out;
    }
    
    public static String label_put_drawQrCode(int x,int y, int Version,int size,String code,int isV){
    	String out;
    	String lab1 = "B "+ "QR"+" "+x+" "+y+"  M "+" "+Version+ " "+"U "+size+" \r\n";
    	// A nonzero isV prefixes V to the first line, making it "VB QR"; the data line always
    	// starts with "MA," and ENDQR closes the block.
    	if(isV !=0){
    		lab1 ="V"+lab1;
    	}
    	out = lab1 + "MA,";
    	out = out+code+"\r\n"+"ENDQR"+"\r\n";
    	Log.i("zmg", out);

    	return out;
    }
    
    public static String label_put_text(int x,int y,String str,int hspc,int vspc,int rot,int font,int reverse,int bold)	//文本打印
    {
    	String out;
    	String lab1="TEXT ";
    	String lab2="UT "+reverse+"\r\n";
    	String lab3="SETBOLD "+font+"\r\n";
    	String lab4="IT "+bold+"\r\n";
    	if(rot==1)lab1="T90 ";
    	if(rot==2)lab1="T180 ";
    	if(rot==3)lab1="T270 ";
    	// The UT, SETBOLD and IT state lines are placed before the text command, so reverse, font
    	// and bold are set before the string is drawn; a rot outside 1..3 keeps plain TEXT.
    	lab1=lab2+lab3+lab4+lab1;
    	out=lab1+hspc+" "+vspc+" "+x+" "+y+" "+str+"\r\n";
    	Log.i("zmg", out);

    	return out;
    }
    
    public static String prn_text(int bold,int x, int y, int width, int height, String str)	//文本打印
    {
    	String out;
    	String fnt = "SETBOLD "+bold+"\r\n ";
    	String str1= " ";   	
    	out=fnt+"TEXT "+x+" "+y+" "+width+" "+height+str1+str+"\r\n";
    	Log.i("zmg", out);

    	return out;
    }

    
    public static String inverse(int page_lsp,int x0, int y0, int page_height, int page_width ){
    	String out;
    	// Unlike BOX and LINE, this command puts the thickness first, before the coordinates.
    	String lab1="IL "+page_lsp+" "+x0+" "+y0+" "+page_height+" "+page_width;
    	out = lab1+"\r\n";
    	Log.i("zmg", out);
    	return out;
    }
    
    public static String setWaterMark(int block){
    	String str = "WATER-MARK "+" "+block+"\r\n";
    	Log.i("zmg", str);
    	return str;
    }
}
