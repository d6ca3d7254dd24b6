// Stands in for the Fast Android Networking library's com.androidnetworking.interfaces.DownloadProgressListener.
package com.androidnetworking.interfaces;

/** Called on the main thread. */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
