/*
 * Base screen that ties an inactivity logout to the activity lifecycle: a session timer starts in
 * onStart, restarts on each user interaction and stops in onStop, and when it fires, doLogout
 * sends the user to the PIN screen.
 */
package com.cyvorix.pos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvorix.pos.activities.auth.PinActivity;
import com.cyvorix.pos.utils.SessionTimeout;

public class BaseActivity extends AppCompatActivity implements SessionTimeout.LogOutListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the platform setup, so subclasses build their UI by overriding this hook
        // instead of onCreate.
        myCustomOnCreate(savedInstanceState);
    }

    protected void myCustomOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        SessionTimeout.startLogoutTimer(this, this);
        Log.e("START", "OnStart () &&& Starting timer");
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Repeats the same timer start that onStart makes, on every touch or key event that
        // reaches this activity.
        SessionTimeout.startLogoutTimer(this, this);
        Log.e("USER INTERACTION", "User interacting with screen");
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.e("PAUSE", "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("STOP", "onStop()");
        SessionTimeout.stopLogoutTimer();
    }

    @Override
    public void doLogout() {
        Log.e("SESSION TIMEOUT", "TRUE");
        Intent intent = new Intent(this, PinActivity.class);
        // finish() removes this screen, and CLEAR_TOP drops any activities above an existing PIN
        // screen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
