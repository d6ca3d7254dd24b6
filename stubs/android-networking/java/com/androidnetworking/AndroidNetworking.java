// Stands in for the Fast Android Networking library's com.androidnetworking.AndroidNetworking.
package com.androidnetworking;

/**
 * Entry points of the HTTP client. Each returns a builder; build() gives an ANRequest, which runs
 * the call through OkHttp on a worker thread and reports on the main thread.
 */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** A POST with a form body (addBodyParameter). */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** A plain GET. */
    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /** A POST with a multipart body (addMultipartFile, addMultipartParameter). */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    /** A GET whose reply body is saved as dirPath/fileName. */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
