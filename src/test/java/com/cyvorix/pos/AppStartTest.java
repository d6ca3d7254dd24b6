/*
 * Robolectric tests of app start: the launcher intent resolves to the login form, and an idle sale
 * screen is sent to the PIN screen. The second test advances the paused main looper's clock
 * instead of waiting, so the five-minute timeout costs no real time.
 */
package com.cyvorix.pos;

import android.content.Intent;
import android.widget.EditText;

import com.cyvorix.pos.activities.auth.LoginActivity;
import com.cyvorix.pos.activities.auth.PinActivity;
import com.cyvorix.pos.activities.sales.SaleMenuActivity;
import com.cyvorix.pos.utils.SessionTimeout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsTheLoginForm() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyvorix.pos");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.edit_text_email));
        assertNotNull((EditText) activity.findViewById(R.id.edit_text_password));
        assertTrue(TestSupport.screenText(activity).contains("Forgot password"));
    }

    @Test
    public void idleSessionReturnsToThePinScreen() {
        SaleMenuActivity activity = Robolectric.buildActivity(SaleMenuActivity.class).setup().get();
        // Advances 299000 ms, one second short of the 300000 ms timeout.
        ShadowLooper.idleMainLooper(SessionTimeout.IDLE_TIMEOUT_MILLIS - 1000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a touch restarts the timer
        activity.onUserInteraction();
        // Another 299000 ms still starts nothing, though 598000 ms have passed since setup; only
        // the restart explains that.
        ShadowLooper.idleMainLooper(SessionTimeout.IDLE_TIMEOUT_MILLIS - 1000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // 299000 + 2000 passes the restarted 300000 ms deadline, so the logout opens PinActivity
        // and finishes the sale screen.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
