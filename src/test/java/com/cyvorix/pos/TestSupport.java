/*
 * Helpers the screen tests share for talking to the backend, running the main looper and reading
 * what a user sees. post, postArray and send write URL-encoded forms straight to the backend over
 * HttpURLConnection and return its reply. waitUntil repeatedly idles the main looper, where the
 * networking stub delivers its listeners, so asynchronous replies reach the activities while the
 * test thread polls. prefs, lastMail and screenText read back stored state, mailed text and
 * visible text, and layout and tapRow give list rows real bounds so that touches can reach them.
 */
package com.cyvorix.pos;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/** Shared steps of the screen tests: the backend stand-in, the main looper, what a user sees. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Waits for the backend stand-in that Maven starts before the tests. */
    public static void awaitBackend() throws InterruptedException {
        // 600 tries with 100 ms pauses bound the wait at about 60 seconds plus connect time.
        for (int i = 0; i < 600; i++) {
            // Accepting a TCP connection on 443 counts as ready; the socket is closed at once, and
            // any failure (refused, unknown host) is retried.
            try (Socket s = new Socket("pos-backend.example", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        fail("backend stand-in is not listening on 443");
    }

    /** Runs the main looper until the condition holds, as replies arrive from the backend. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds of 10 ms, about 15 seconds plus looper work; the looper is idled
        // before each check so callbacks posted by worker threads have run.
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Posts a form straight to the backend stand-in, for data a test needs before its screen opens. */
    public static JSONObject post(String route, String... keyValues) throws Exception {
        String reply = send(route, keyValues);
        // An empty reply becomes {}, so callers still get an object and a later getInt on a
        // missing key throws instead.
        return new JSONObject(reply.isEmpty() ? "{}" : reply);
    }

    /** Like post, for list routes that answer a JSON array. */
    public static org.json.JSONArray postArray(String route, String... keyValues) throws Exception {
        String reply = send(route, keyValues);
        return new org.json.JSONArray(reply.isEmpty() ? "[]" : reply);
    }

    private static String send(String route, String... keyValues) throws Exception {
        // The route is appended to the fixed API base, so "login-user" posts to that path under
        // api/v1.
        HttpURLConnection c = (HttpURLConnection) new URL("https://pos-backend.example/api/v1/" + route).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // Arguments alternate key, value; only values are URL-encoded, so ("email", "a b") becomes
        // email=a+b, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // Writing to the output stream turns the connection into a POST.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter reads the whole stream as one token; an empty body gives "", and an
        // error status makes getInputStream throw out of the test.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("telepos", Context.MODE_PRIVATE);
    }

    /** The newest mail the backend stand-in wrote to its outbox for this address. */
    public static String lastMail(String to) throws Exception {
        // Mails are matched by the address appearing in their file name; listFiles gives null if
        // the outbox folder does not exist.
        File[] mails = new File(System.getProperty("backend.outbox")).listFiles((d, n) -> n.contains(to));
        if (mails == null || mails.length == 0) {
            return "";
        }
        // Sorting by path puts the greatest name last, and that file is taken as the newest.
        Arrays.sort(mails);
        return new String(Files.readAllBytes(mails[mails.length - 1].toPath()), "UTF-8");
    }

    /** Every text a user can see on the activity's window, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is invisible or gone hides its whole subtree, so none of its children's text
        // is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over the hint; an empty field with hint "Email" appears as "[Email]".
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Lays a view out on a phone-sized area, so that list rows exist as views. */
    public static void layout(View view) {
        // Exact 1080×1920 specs force a full layout so a RecyclerView creates its visible rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps a list row with a finger (down and up on its centre), as item-touch listeners see it. */
    public static void tapRow(androidx.recyclerview.widget.RecyclerView list, int position) {
        layout(list);
        // Counts only the rows laid out in the 1920-pixel height; a position beyond them gives a
        // null row.
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up land on the same point 50 ms apart, which list touch listeners read as a
        // tap.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Runs whatever the tap posted, so the test can assert its effect right away.
        ShadowLooper.idleMainLooper();
    }
}
