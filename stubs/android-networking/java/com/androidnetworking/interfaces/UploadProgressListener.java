// Stands in for the Fast Android Networking library's com.androidnetworking.interfaces.UploadProgressListener.
package com.androidnetworking.interfaces;

/** Called on the main thread. */
public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
