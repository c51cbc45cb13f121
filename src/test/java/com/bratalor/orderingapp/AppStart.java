/*
 * Walks through the app screen by screen: each round turns the current intent's component into an
 * activity class, builds and shows it with Robolectric, waits, prints its name, saves a picture of
 * it, and reads the activity it started. The walk stops after ten screens or when a screen starts
 * nothing.
 */
package com.bratalor.orderingapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a device would, with Robolectric as its host (README: start command): the replacement
 * server on 127.0.0.1, then the launcher activity of the manifest with the real application. It lets each
 * screen's delays and server calls pass, prints the screen's name, saves a picture of it under
 * target/screens/ and follows the screen it opens next. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        TestServer.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        // The cap of 10 ends the walk even if two screens keep starting each other.
        for (int i = 1; intent != null && i <= 10; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            System.out.println("Screen " + i + ": " + screen.getSimpleName());
            save(activity.getWindow().getDecorView(), new File(screens, i + "-" + screen.getSimpleName() + ".png"));
            // Moves the main looper's clock forward 3 seconds so timed posts, such as a splash
            // delay, run before the next started activity is read.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            settle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Lets server answers arrive and the main looper run what they post. */
    private static void settle() throws InterruptedException {
        // 20 rounds of 50 ms give background answers about a second to arrive, running the main
        // looper's queued work after each sleep.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void save(View view, File file) throws Exception {
        // Uses the view's laid-out size; a width or height of 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
