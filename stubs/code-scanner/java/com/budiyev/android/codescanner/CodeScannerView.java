// Stands in for the Code Scanner library's com.budiyev.android.codescanner.CodeScannerView.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The area that shows the camera preview; usable from layout XML. */
public class CodeScannerView extends FrameLayout {

    /**
     * Shows no preview or viewfinder, unlike the library's view.
     */
    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
