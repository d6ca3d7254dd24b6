/*
 * Starts the app's launcher activity in a Robolectric test once the backend is ready, prints the
 * screen's texts and saves a PNG of the screen under target. The launcher class name comes from
 * the package manager's launch intent, so the test follows whatever activity the manifest marks as
 * launcher.
 */
package com.cyvorix.pos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: opens the manifest's launcher activity under Robolectric, with the
 * backend stand-in running, prints the texts on its screen and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        TestSupport.awaitBackend();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyvorix.pos");
        // Fails with ClassNotFoundException or ClassCastException if the manifest's launcher is
        // missing or is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("=== " + launcher.getSimpleName() + " ===");
        System.out.println(TestSupport.screenText(activity));
        View screen = activity.getWindow().getDecorView();
        // The decor view is measured and laid out first, because a view that has not been laid out
        // has a width and height of 0 and the bitmap below could not be created.
        TestSupport.layout(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
