/*
 * Runs one inactivity logout timer on the main looper and shares it through static state.
 * startLogoutTimer replaces the pending logout and its listener. stopLogoutTimer cancels it unless
 * the listener is a lifecycle owner still at least STARTED. The runnable clears the listener
 * before calling it, so each start leads to at most one doLogout.
 */
package com.cyvorix.pos.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Idle timer for the inactivity logout. One timer runs at a time on the main looper; starting it
 * again cancels the pending one, so doLogout is called only after IDLE_TIMEOUT_MILLIS without a
 * restart.
 */
public class SessionTimeout {

    // Idle period before the logout, in milliseconds (5 minutes).
    public static final long IDLE_TIMEOUT_MILLIS = 5 * 60 * 1000;

    public interface LogOutListener {
        void doLogout();
    }

    private static Handler handler;
    private static LogOutListener currentListener;

    private static final Runnable logoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Taking and clearing the listener before the call means a stopLogoutTimer made during
            // doLogout finds no owner to keep.
            LogOutListener listener = currentListener;
            currentListener = null;
            if (listener != null) {
                listener.doLogout();
            }
        }
    };

    // Made on first use, and again if the main looper was replaced (as between test runs).
    private static Handler getHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void startLogoutTimer(Context context, LogOutListener listener) {
        Handler handler = getHandler();
        // Removing first leaves a single pending run; without it every restart would queue another
        // logout.
        handler.removeCallbacks(logoutRunnable);
        // The last caller owns the timer, and an earlier screen's listener is dropped.
        currentListener = listener;
        handler.postDelayed(logoutRunnable, IDLE_TIMEOUT_MILLIS);
    }

    public static void stopLogoutTimer() {
        // When one screen opens another, the new screen starts its timer before the old one stops.
        // Keep the timer if it belongs to a screen that is still started.
        if (currentListener instanceof LifecycleOwner
                && ((LifecycleOwner) currentListener).getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        // With no timer pending this only clears an already empty listener.
        getHandler().removeCallbacks(logoutRunnable);
        currentListener = null;
    }
}
