/*
 * Builds the page-header and print-trigger command strings for a label printer and keeps a static
 * 8192-byte buffer, filled by buf_write and shared by all callers.
 */
package com.jalvabex.xzc_pc.parsejsonlib;

import android.util.Log;

public class LabelPrint {
	public static byte[] LabelBuf = new byte[8192];
    public static int LabelDataSize=0;
    /**
     * Appends len bytes at LabelDataSize; copies are skipped when they would not fit in 8192 bytes.
     */
    public static void buf_write(byte[] buf,int len,int x)
    {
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
    	// The second argument lands on the header line and the first after PAGE-WIDTH; prm is not
    	// used.
    	out=lab1+page_width+" 1"+ "\r\n";
    	out=out+"PAGE-WIDTH "+page_height+"\r\n";
    	Log.i("zmg", out);
    	return out;
    }
    
    public static String label_print(int mode_rotat, int label_number )//打印
    {
    	String out ;
    	int rotat=0;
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
    	// Rotation codes outside 1 and 2 become 0; a label count of exactly 1 adds FORM, so
    	// label_print(2, 1) gives "PR 2", "FORM", "PRINT".
    	if(label_number==1)out="PR "+rotat+"\r\nFORM"+"\r\nPRINT"+"\r\n";
    	else {
    		out="PR "+rotat+"\r\nPRINT"+"\r\n";
    		
    	}
    	Log.i("zmg", out);

    	return out;
    }
}
