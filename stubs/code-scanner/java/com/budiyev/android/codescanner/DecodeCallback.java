// Stands in for the Code Scanner library's com.budiyev.android.codescanner.DecodeCallback.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

/** Receives a decoded code. Called on a background thread, not the main thread. */
public interface DecodeCallback {
    void onDecoded(Result result);
}
