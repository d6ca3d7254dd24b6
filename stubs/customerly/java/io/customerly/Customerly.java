// Stands in for the Customerly chat SDK's io.customerly.Customerly (an outside chat service).
package io.customerly;

import android.app.Application;

/** Live chat with the app's support team. The stand-in has no service to reach. */
public class Customerly {

    private Customerly() {
    }

    /** Sets up the chat for the app; does nothing here. */
    public static void configure(Application application, String appId) {
    }
}
