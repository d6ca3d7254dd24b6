// Stands in for the Code Scanner library's com.budiyev.android.codescanner.CodeScanner.
// The camera is a device: here a preview takes its one frame from the image file named by the
// system property "codescanner.image" and decodes it with zxing.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/** Reads codes seen by the camera of a CodeScannerView. */
public class CodeScanner {

    /** System property naming the image file the camera sees. */
    private static final String IMAGE_PROPERTY = "codescanner.image";

    private static final String TAG = "CodeScanner";

    private DecodeCallback decodeCallback;

    // Set by startPreview and cleared by releaseResources: a released camera hands on no code.
    private volatile boolean previewing;

    /**
     * Ignores the context and the view, while the library's scanner binds its camera preview to
     * the given view.
     */
    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.decodeCallback = callback;
    }

    /**
     * Starts the camera: on a background thread the frame is read and decoded; a code found is
     * handed to the decode callback. With no camera image set, nothing is seen.
     */
    public void startPreview() {
        final String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return;
        }
        // Decodes this one frame once, while the library keeps decoding camera frames as long as
        // its preview runs.
        previewing = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = decode(path);
                DecodeCallback callback = decodeCallback;
                if (result != null && callback != null && previewing) {
                    callback.onDecoded(result);
                }
            }
        }, "CodeScanner-decoder");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the camera and lets it go; startPreview takes it again. */
    public void releaseResources() {
        // Only clears the flag, unlike the library, which releases the camera. A decode already
        // running still finishes, but its code is not handed on.
        previewing = false;
    }

    // Returns the code in the image file, or null when the file cannot be read or holds none.
    private static Result decode(String path) {
        Bitmap bitmap = null;
        try {
            // From the bytes: decodeFile's native stream needs java.io opened to Robolectric
            byte[] bytes = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (java.io.IOException e) {
            // reported below
        }
        if (bitmap == null) {
            Log.w(TAG, "cannot read camera image " + path);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(image, hints);
        } catch (NotFoundException e) {
            Log.d(TAG, "no code in camera image " + path);
            return null;
        }
    }
}
