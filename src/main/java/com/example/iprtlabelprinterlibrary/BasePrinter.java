package com.example.iprtlabelprinterlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Base class for printer control, Android side class, provides basic print settings and access classes
 */
public abstract class BasePrinter {

    /**
     * Set once by the constructor and shared with subclasses. This class never reads it itself.
     */
    protected Activity activity;
    /**
     * Set once by the constructor alongside the activity. Subclasses use it; this class does not
     * touch it otherwise.
     */
    protected Handler printerHandler;

    /// <summary>
    /// Rotation on combined output
    /// </Summary>
    public enum PRotate{
        /**
         * The constants are declared in increasing quarter turns, so ordinal() * 90 gives degrees:
         * Rotate_270 has ordinal 3, and 3 * 90 = 270. Inserting or reordering a constant shifts
         * the ordinals of those after it.
         */
        Rotate_0,
        Rotate_90,

        Rotate_180,
        Rotate_270
    }


    /// <summary>
    /// Alignment within the element area
    /// </Summary>
    public enum PAlign{
        /**
         * Ordinals run START 0, CENTER 1, END 2, NONE 3. Add new constants at the end so existing
         * ordinals stay the same.
         */
        START,
        CENTER,
        END,
        NONE
    }

    /// <summary>
    /// Barcode type
    /// </Summary>
    public enum PBarcodeType{
        /**
         * The ordinal follows declaration order, from JAN3_EAN13 at 0 to QR at 19. Appending keeps
         * existing values; inserting in the middle renumbers every constant after it.
         */
        JAN3_EAN13,
        JAN8_EAN8,
        CODE39,
        CODE93,
        CODE128,
        CODABAR,
        ITF,
        UPC_A,
        UPC_E,
        EAN13Plus2,
        EAN13Plus5,
        EAN8Plus2,
        EAN8Plus5,
        UPCAPlus2,
        UPCAPlus5,
        UPCEPlus2,
        UPCEPlus5,
        Postnet,
        MSI,

        /**
         * QR is a barcode type here even though drawQrCode exists separately. It is the last
         * constant, with ordinal 19.
         */
        QR
    }

    /**
     * Both references are stored exactly as passed, with no null check. Subclasses read them
     * through the protected fields, and nothing in this class ever reassigns them.
     */
    public BasePrinter(Activity a, Handler h) {
        activity = a;
        printerHandler = h;
    }

    /// <summary>
    /// Establish a connection. Note that it can only be given when the condition is not connected
    /// </Summary>
    /// <param name = "connect"> Connection information</param>
    public abstract void connect(String connect);

    /// <summary>
    /// Disconnect
    /// </Summary>
    public abstract void disconnect();

    /// <summary>
    /// Determine whether to connect
    /// </Summary>
    /// <returns> <c> true </c> Connected <c> false </c> Not connected </returns>
    public abstract Boolean isConnected();
    /**
     * Returns a plain int status code. Its values are defined by the subclass, not by this class.
     */
    public abstract int getPrinterStatus();
    /**
     * Takes a prepared byte sequence with no position or size arguments, unlike the draw methods,
     * which take coordinates and sizes.
     */
    public abstract void send(byte[] datas);

    /// <summary>
    /// Page Setup
    /// </Summary>
    /// <param name = "maxwidth"> Label width included in [mm]</param>
    /// <param name = "maxheight"> Label height included in [mm]</param>
    /// <remarks>
    /// Must be called at the top of each element
    /// </Remarks>
    public abstract void pageSetup(int maxwidth, int maxheight);

    /// <summary>
    /// Set watermark (logo)
    /// </Summary>
    /// <param name = "sw"> <c> 1 </c> enable watermark <c> 0 </c> disable watermark</param>
    public abstract void setWatermark(int sw);

    /// <summary>
    /// Output a watermark block
    /// </Summary>
    /// <param name = "startx">Output position X [dpi]</param>
    /// <param name = "starty">Output position Y [dpi]</param>
    /// <param name = "width">Output width [dpi]</param>
    /// <param name = "height">Output height [dpi]</param>
    /// <remarks>
    /// Image restrictions as watermark
    ///Width/(height/8)is a multiple of 8
    /// </Remarks>
    public abstract void drawWatermark(int startx, int starty, int width, int height, Bitmap bmp);

    /// <summary>
    /// Print a box
    /// </Summary>
    /// <param name = "startx">Output position X [dpi]</param>
    /// <param name = "starty">Output position Y [dpi]</param>
    /// <param name = "width">Output width [dpi]</param>
    /// <param name = "height">Output height [dpi]</param>
    /// <param name = "thickness">Border thickness [dpi]</param>
    public abstract void drawBox(int startx, int starty, int width, int height, int thickness);

    /// <summary>
    /// Reverse display
    /// </Summary>
    /// <param name = "startx">Output position X [dpi]</param>
    /// <param name = "starty">Output position Y [dpi]</param>
    /// <param name = "width">Output width [dpi]</param>
    /// <param name = "height">Output height [dpi]</param>
    /// <param name = "Rotate">Rotation</param>
    public abstract void inverse(int startx, int starty, int width, int height, int Rotate);

    /// <summary>
    /// Print graphics
    /// </Summary>
    /// <param name = "startx">Output position X [dpi]</param>
    /// <param name = "starty">Output position Y [dpi]</param>
    /// <param name = "width">Output width [dpi]</param>
    /// <param name = "height">Output height [dpi]</param>
    /// <remarks>
    /// Width/(height/8)is a multiple of 8
    /// </Remarks>
    public abstract void drawGraphic(int startx, int starty, int width, int height, Bitmap bmp);

    /// <summary>
    /// Draw graphics
    /// </Summary>
    /// <param name = "startx">Elemental area X [dpi]</param>
    /// <param name = "starty">Elemental area Y [dpi]</param>
    /// <param name = "width">Elemental area width [dpi]</param>
    /// <param name = "height">Elemental area height [dpi]</param>
    /// <param name = "horizontalAlign"> Horizontal alignment</param>
    /// <param name = "verticalAlign"> Vertical alignment</param>
    /// <param name = "offsetX">The amount of horizontal displacement [dot specification]</param>
    /// <param name = "offsetY">Vertical displacement [dot designation]</param>
    /// <param name = "b">Print object</param>
    /// <remarks>
    /// Width/(height/8)is a multiple of 8
    /// </Remarks>
    public abstract void drawGraphic(int startx, int starty, int width, int height, PAlign horizontalAlign, PAlign verticalAlign, int offsetX, int offsetY, Bitmap b);

    /// <summary>
    /// Draw a line
    /// </Summary>
    /// <param name = "startx">Start of a horizontal position [dpi]</param>
    /// <param name = "starty">Start vertical position [dpi]</param>
    /// <param name = "width">horizontal width [dpi]</param>
    /// <param name = "height">Length [dpi]</param>
    /// <param name = "Thickness">Thick [dpi]</param>
    public abstract void drawLine(int startx, int starty, int width, int height, int Thickness);

    /// <summary>
    /// barcode
    /// </Summary>
    /// <param name = "startx">X position [dpi]</param>
    /// <param name = "starty">Y position [dpi]</param>
    /// <param name = "message">String to be displayed</param>
    /// <param name = "BarcodeType">Bar code type</param>
    /// <param name = "width">Bar code width [dpi]</param>
    /// <param name = "height">Barcode Height [dpi]</param>
    public abstract void drawBarCode(int startx, int starty, String message, PBarcodeType BarcodeType, int width, int height, PRotate rotate);

    /// <summary>
    /// barcode
    /// </Summary>
    /// <param name = "startx">X [dpi]of output destination</param>
    /// <param name = "starty">Y [dpi]of output destination</param>
    /// <param name = "width">Width [dpi]of output destination</param>
    /// <param name = "height">Height [dpi]of output destination</param>
    /// <param name = "horizontalAlign"> Horizontal alignment</param>
    /// <param name = "verticalAlign"> Vertical alignment</param>
    /// <param name = "narrowWidth">Bar width</param>
    /// <param name = "height2">Height [dpi]</param>
    /// <param name = "message">String to be displayed</param>
    /// <param name = "barcodeType">Bar code type</param>
    /// <param name = "wideRatio">Description Line ratio = wide/narrow</param>
    /// <param name = "narrowRatio">Description line the ratio of the static width/space of the static width</param>
    /// <param name = "rotate">Rotate</param>
    public abstract void drawBarCode(int startx, int starty, int width, int height,
                            PAlign horizontalAlign, PAlign verticalAlign,
                            int narrowWidth, int height2, String message,
                            PBarcodeType barcodeType, int wideRatio, int narrowRatio, PRotate rotate);

    /**
     * This overload takes no barcode type and no rotation, so those are decided by the subclass.
     * Like the others it returns nothing, so it reports no failure to the caller.
     */
    public abstract void drawBarCode(int startx, int starty, int width, int height, int width2, String message);
    /**
     * This overload takes height before width, the reverse of the order in the other draw methods.
     * Positional callers must match it, because both are int and a swap will not be caught at
     * compile time.
     */
    public abstract void drawText(int startx, int starty, int height, int width, int fontSize, String message);
    /**
     * In this overload the message comes third, before fontSize, width and height. Rotation is a
     * PRotate here, while inverse takes its rotation as a plain int.
     */
    public abstract void drawText(int startx, int starty, String message, int fontSize, int width, int height, int vlines, int bold, PRotate rotate );

    /// <summary>
    /// Text
    /// </Summary>
    /// <param name = "startx">Elemental area X [dpi]</param>
    /// <param name = "starty">Elemental area Y [dpi]</param>
    /// <param name = "width">Elemental area width [dpi]</param>
    /// <param name = "height">Elemental area height [dpi]</param>
    /// <param name = "horizontalAlign"> Horizontal alignment</param>
    /// <param name = "verticalAlign"> Vertical alignment</param>
    /// <param name = "message">String to be displayed</param>
    /// <param name = "oneline">One-byte code character (English numbers) height Set 16 to 0 if you do not change</param>
    /// <param name = "vlines">The height of the two-byte code character (Japanese) Set a multiple of 24 when changing</param>
    /// <param name = "fontName">Font name</param>
    /// <param name = "fontSize">Font size</param>
    /// <param name = "bold">Bold character 1 valid</param>
    /// <param name = "italic">Italicized character 1 Be valid Set 0 to be invalid</param>
    /// <param name = "underline"> Underlined line 1 Be valid Set 0 to be invalid</param>
    /// <param name="rotate">rotate</param>
    public abstract void drawText(int startx, int starty, int width, int height,
                          PAlign horizontalAlign, PAlign verticalAlign,
                          int oneline, int vlines,
                          String message, int fontName, int fontSize,
                          int bold, int italic, int underline,
                          PRotate rotate);

/// <summary>
/// Draw QR Code
/// </Summary>
/// <param name = "startx">X of the output destination [dpi]</param>
/// <param name = "starty">Y of the output destination [dpi]</param>
/// <param name = "Message">Show string</param>
/// <param name = "rotate">Rotate</param>
    public abstract void drawQrCode(int startx, int starty, int width, int height, String Message, PRotate rotate);

/// <summary>
/// Draw QR Code
/// </Summary>
/// <param name = "startx">X of the output destination [dpi]</param>
/// <param name = "starty">Y of the output destination [dpi]</param>
/// <param name = "horizontalAlign"> Horizontal alignment</param>
/// <param name = "verticalAlign"> Vertical alignment</param>
/// <param name = "cellSize">Qr code cell size</param>
/// <param name="errorTest">Correction</param>
/// <param name = "Message">String to be displayed</param>
/// <param name = "rotate">Rotate</param>
    public abstract void drawQrCode(int startx, int starty, int width, int height,
                            PAlign horizontalAlign, PAlign verticalAlign,
                            int cellSize, int errorTest,
                            String Message, PRotate rotate);

    /// <summary>
    /// Execution of print sentence submitted in advance
    /// </ Summary>
    /// <param name = "quantity"> Amount to be printed</param>
    public abstract void print(int quantity, int _interval);
    /**
     * Both font lookups are keyed on the same int fontSize. This one maps it to a name, and the
     * next maps it to a size value.
     */
    public abstract String getFontNameBySize(int fontSize);
    public abstract int getFontSizeBySize(int fontSize);
}
