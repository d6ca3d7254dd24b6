// Stands in for the Fast Android Networking library's com.androidnetworking.ANRequest and its
// builders.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One built request. The call runs through OkHttp on a worker thread; every listener is called
 * on the main thread, through a Handler of the main looper.
 */
public class ANRequest {

    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AndroidNetworking-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String url;
    private final Object tag;
    private final OkHttpClient client;
    // Form fields of a post; null for other kinds.
    private final Map<String, String> bodyParameters;
    // Parts of an upload; null for other kinds.
    private final Map<String, String> multipartParameters;
    private final Map<String, File> multipartFiles;
    // Target of a download; null for other kinds.
    private final String dirPath;
    private final String fileName;

    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(Builder<?> builder, Map<String, String> bodyParameters,
                      Map<String, String> multipartParameters, Map<String, File> multipartFiles,
                      String dirPath, String fileName) {
        this.url = builder.url;
        this.tag = builder.tag;
        this.client = builder.client != null ? builder.client : DEFAULT_CLIENT;
        this.bodyParameters = bodyParameters;
        this.multipartParameters = multipartParameters;
        this.multipartFiles = multipartFiles;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListener = listener;
        return this;
    }

    /** Sends the request and hands the reply, parsed as a JSON object, to the listener. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        run(() -> {
            JSONObject json = parse(fetchText(), JSONObject::new);
            return () -> listener.onResponse(json);
        }, listener::onError);
    }

    /** Sends the request and hands the reply, parsed as a JSON array, to the listener. */
    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        run(() -> {
            JSONArray json = parse(fetchText(), JSONArray::new);
            return () -> listener.onResponse(json);
        }, listener::onError);
    }

    /** Saves the reply body as dirPath/fileName (the folders are made as needed). */
    public void startDownload(final DownloadListener listener) {
        run(() -> {
            download();
            return listener::onDownloadComplete;
        }, listener::onError);
    }

    private interface Call {
        // Does the work on the worker thread; answers what to run on the main thread.
        Runnable call() throws ANError;
    }

    private interface Parser<T> {
        T parse(String body) throws JSONException;
    }

    private static <T> T parse(String body, Parser<T> parser) throws ANError {
        try {
            return parser.parse(body);
        } catch (JSONException e) {
            throw new ANError(0, "parseError", body, e);
        }
    }

    // Runs the call on a worker thread, then its result or its error on the main thread.
    private void run(final Call call, final java.util.function.Consumer<ANError> onError) {
        WORKERS.execute(() -> {
            try {
                onMainThread(call.call());
            } catch (final ANError error) {
                onMainThread(() -> onError.accept(error));
            }
        });
    }

    // Runs the call and returns the reply body as text; status 400 and above is an error.
    private String fetchText() throws ANError {
        Response response = send();
        try {
            String body = response.body() != null ? response.body().string() : "";
            if (response.code() >= 400) {
                throw new ANError(response.code(), "responseFromServerError", body, null);
            }
            return body;
        } catch (IOException e) {
            throw new ANError(0, "connectionError", null, e);
        } finally {
            response.close();
        }
    }

    private void download() throws ANError {
        Response response = send();
        File file = new File(dirPath, fileName);
        try {
            if (response.code() >= 400) {
                String body = response.body() != null ? response.body().string() : "";
                throw new ANError(response.code(), "responseFromServerError", body, null);
            }
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            final long total = response.body().contentLength();
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    postDownloadProgress(done, total);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
            throw new ANError(0, "connectionError", null, e);
        } finally {
            response.close();
        }
    }

    // Builds the OkHttp request and executes it on this (worker) thread.
    private Response send() throws ANError {
        try {
            Request.Builder request = new Request.Builder().url(url).tag(tag);
            if (bodyParameters != null) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
                request.post(form.build());
            } else if (multipartParameters != null) {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : multipartParameters.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, File> entry : multipartFiles.entrySet()) {
                    File file = entry.getValue();
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
                request.post(withUploadProgress(multipart.build()));
            }
            return client.newCall(request.build()).execute();
        } catch (IOException e) {
            throw new ANError(0, "connectionError", null, e);
        } catch (RuntimeException e) {
            // A malformed URL or a null parameter value: the request cannot be made.
            throw new ANError(0, "requestError", null, e);
        }
    }

    // Counts the bytes OkHttp writes out and reports them to the upload listener.
    private RequestBody withUploadProgress(final RequestBody body) {
        if (uploadProgressListener == null) {
            return body;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        postUploadProgress(written, total);
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    private void postUploadProgress(final long done, final long total) {
        final UploadProgressListener listener = uploadProgressListener;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(done, total);
            }
        });
    }

    private void postDownloadProgress(final long done, final long total) {
        final DownloadProgressListener listener = downloadProgressListener;
        if (listener == null) {
            return;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(done, total);
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Settings shared by every kind of request. */
    public abstract static class Builder<T extends Builder<T>> {
        final String url;
        Object tag;
        OkHttpClient client;

        Builder(String url) {
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        public T setTag(Object tag) {
            this.tag = tag;
            return self();
        }

        /** Accepted; requests run as soon as a worker is free, whatever the priority. */
        public T setPriority(Priority priority) {
            return self();
        }

        /** Sends this request through the given client instead of the shared one. */
        public T setOkHttpClient(OkHttpClient okHttpClient) {
            this.client = okHttpClient;
            return self();
        }

        public abstract ANRequest build();
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        // A repeated name keeps its last value.
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        @Override
        public ANRequest build() {
            return new ANRequest(this, bodyParameters, null, null, null, null);
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        GetRequestBuilder(String url) {
            super(url);
        }

        @Override
        public ANRequest build() {
            return new ANRequest(this, null, null, null, null, null);
        }
    }

    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {
        // A repeated name keeps its last value.
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();

        MultiPartBuilder(String url) {
            super(url);
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            parameters.put(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            files.put(key, file);
            return this;
        }

        @Override
        public ANRequest build() {
            return new ANRequest(this, null, parameters, files, null, null);
        }
    }

    public static class DownloadBuilder extends Builder<DownloadBuilder> {
        private final String dirPath;
        private final String fileName;

        DownloadBuilder(String url, String dirPath, String fileName) {
            super(url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        @Override
        public ANRequest build() {
            return new ANRequest(this, null, null, null, dirPath, fileName);
        }
    }
}
