/*
 * Checks where the splash screen leads. A new user reaches login options only after a 2 s delay, a
 * user stored as logged in goes straight to the restaurant loader, and pressing back during the
 * delay starts nothing. Every test reads the result through nextActivity().
 */
package com.bratalor.orderingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bratalor.orderingapp.user.LoginOptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void newUserReachesLoginOptionsAfterTheDelay() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing is started before the delay has run.
        assertNull(nextActivity(splash));
        // Advances the main looper clock by 2 s, which runs the delayed start.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(LoginOptionsActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void loggedInUserGoesStraightToTheRestaurantLoader() {
        // With isLogin stored as true, no delay is waited: the start is checked right after setup.
        BratalorApplication.getInstance().getPreferences().putBoolean("isLogin", true);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(GetRestaurantDataActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void backDuringTheDelayOpensNothing() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Back is pressed before the delay ends, so even after 2 s no start may follow.
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(nextActivity(splash));
    }

    private static String nextActivity(SplashActivity splash) {
        // This consumes the next intent and returns null when no screen was started.
        Intent started = shadowOf(splash).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }
}
