package backend;

import backend.Json.Arr;
import backend.Json.Obj;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend: an HTTPS server on 127.0.0.1 that answers every
 * https://&lt;any host&gt;/api/v1/&lt;route&gt; with JSON computed from data kept in memory.
 * Settings (system properties): backend.keystore, backend.outbox, backend.uploads.
 */
public class BackendServer {

    /** A route takes the request and answers a Json.Obj, a Json.Arr or a FileReply. */
    interface Route {
        Object handle(Req q) throws Exception;
    }

    /** File bytes sent back as they are (report downloads). */
    record FileReply(String contentType, byte[] bytes) {
    }

    /** An uploaded multipart file. */
    record Upload(String fileName, byte[] bytes) {
    }

    /** Request parameters from the query string, a form body or a multipart body (last value wins). */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        /** The trimmed value, or "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** True when a value was sent that is not blank and not the literal "null". */
        boolean has(String name) {
            String v = p(name);
            return !v.isEmpty() && !v.equalsIgnoreCase("null");
        }

        /** The value, or the literal "null" when blank. */
        String orNull(String name) {
            return has(name) ? p(name) : "null";
        }
    }

    /** Where uploaded images are served back. */
    static final String UPLOAD_BASE = "https://pos-backend.example/uploads/";
    static final Map<String, Route> ROUTES = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // POI logs through log4j-api; without this it warns that no logging implementation is present.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        Store.init(Paths.get(System.getProperty("backend.outbox", "target/backend/outbox")),
                Paths.get(System.getProperty("backend.uploads", "target/backend/uploads")));
        Accounts.register(ROUTES);
        Inventory.register(ROUTES);
        Sales.register(ROUTES);
        Customers.register(ROUTES);
        Reports.register(ROUTES);

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend/keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", BackendServer::serve);
        s.setExecutor(Executors.newFixedThreadPool(4));
        s.start();
        System.out.println("Backend listening on https://127.0.0.1:443");
    }

    private static void serve(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                serveUpload(ex, path.substring("/uploads/".length()));
                return;
            }
            String route = path.substring(path.lastIndexOf('/') + 1);
            Route handler = path.startsWith("/api/") ? ROUTES.get(route) : null;
            if (handler == null) {
                send(ex, 404, "application/json", new Obj().put("success", 0)
                        .put("message", "Unknown route").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req q = parse(ex);
            Object reply;
            synchronized (Store.class) {
                reply = handler.handle(q);
            }
            if (reply instanceof FileReply f) {
                send(ex, 200, f.contentType(), f.bytes());
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json", new Obj().put("success", 0)
                        .put("message", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client has gone
            }
        }
    }

    private static void serveUpload(HttpExchange ex, String name) throws Exception {
        Path file = Store.uploads.resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(Store.uploads) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- request parsing ----

    private static Req parse(HttpExchange ex) throws Exception {
        Req q = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), q.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, q);
        } else {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), q.params);
        }
        return q;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    /** Decodes a form value; a stray '%' (the app sends query values unencoded) is kept as text. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String type, Req q) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    q.files.put(name, new Upload(fileName, data));
                } else {
                    q.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    return part.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- reply helpers ----

    static Obj ok() {
        return new Obj().put("success", 1);
    }

    static Obj fail(int code, String message) {
        return new Obj().put("success", code).put("message", message);
    }

    /** The given keys of a row, each as a string ("null" when the row lacks it). */
    static Obj obj(Map<String, String> row, String... keys) {
        Obj o = new Obj();
        for (String k : keys) {
            String v = row.get(k);
            o.put(k, v == null ? "null" : v);
        }
        return o;
    }

    /** The row's keys, or success 0 when it does not exist. */
    static Obj found(Map<String, String> row, String... keys) {
        return row == null ? fail(0, "Not found") : obj(row, keys);
    }

    static Arr arr(List<? extends Map<String, String>> rows, String... keys) {
        Arr a = new Arr();
        for (Map<String, String> r : rows) {
            a.put(obj(r, keys));
        }
        return a;
    }

    /** Reads an uploaded file field into the uploads folder; answers its URL, or null when none was sent. */
    static String saveUpload(Req q, String field) throws Exception {
        Upload u = q.files.get(field);
        if (u == null || u.bytes().length == 0) {
            return null;
        }
        String safe = u.fileName().replaceAll("[^A-Za-z0-9._-]", "_");
        String name = Store.nextUploadName(safe);
        Files.write(Store.uploads.resolve(name), u.bytes());
        return UPLOAD_BASE + name;
    }
}
