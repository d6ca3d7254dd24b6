/*
 * Sets up the application: multidex via its base class, and Customerly configured once at startup.
 */
package com.cyvorix.pos;

import androidx.multidex.MultiDexApplication;

import io.customerly.Customerly;

public class TurePOS extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Customerly.configure(this, "YOUR_CUSTOMERLY_APP_ID");

    }
}
