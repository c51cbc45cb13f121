/*
 * Shared helpers for the Robolectric screen tests: they set up the device side of a run
 * (permissions, a device id, a GPS fix, no network), drive the main looper and the stub server
 * until answers have landed, and log in through the real login screen. settle() is the common wait
 * that the other helpers and the tests call after any action that reaches the server. logIn()
 * relies on TestServer.start(), device() and pause() running before its click, and it calls all
 * three itself.
 */
package com.bratalor.orderingapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.EditText;

import com.bratalor.orderingapp.user.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** What the screen tests share: the device's side of a run, and a log-in through the real screen. */
public final class Screens {

    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private Screens() {
    }

    /**
     * Lets the server's answers arrive and the main looper run what they post: until neither the server nor a
     * progress dialog has shown activity for 300 ms (at most 9 s).
     */
    public static void settle() {
        // Keeps the server's call count from the previous pass, so a change between passes means a
        // new request arrived. It is -1 whenever there is no server.
        int calls = -1;
        // Runs at most 300 passes of 30 ms each (9 s) and stops after 10 quiet passes in a row
        // (300 ms). Example: if the count changes on pass 4, quiet drops to 0 there, passes 5 to
        // 14 raise it to 10, and the loop ends before pass 15.
        for (int i = 0, quiet = 0; i < 300 && quiet < 10; i++) {
            try {
                // This is a real sleep, so the server's threads get wall-clock time to answer
                // between looper runs.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Turns an interrupt into an unchecked failure, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
            // Runs whatever the answers posted to the main looper, such as Retrofit callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            // A progress dialog that is still showing means a screen is still waiting, so the pass
            // does not count as quiet.
            boolean progress = ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                    && ShadowDialog.getLatestDialog().isShowing();
            // The server counts as busy while it is answering, or when it received a call since
            // the last pass.
            boolean busy = TestServer.server != null && (TestServer.server.answering()
                    || TestServer.server.calls() != calls);
            calls = TestServer.server == null ? -1 : TestServer.server.calls();
            // Any activity restarts the quiet streak from zero.
            quiet = progress || busy ? 0 : quiet + 1;
        }
    }

    /** The user pulls the list down to refresh: the layout's listener runs, as when the gesture ends. */
    public static void pullToRefresh(android.view.View layout) {
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers
                .getField(layout, "mListener")).onRefresh();
        // Waits until the refresh's requests have been answered and their results applied.
        settle();
    }

    /** Moves the clock past the screens' double-tap guards. */
    public static void pause() {
        // Advances the main looper clock by 2 s and runs every task that falls due in that time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The user grants what the screens ask for; the device has an id and a location fix (kept if a test set one). */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants these up front so that screens asking at runtime get them at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Gives ANDROID_ID a fixed value, so screens that read it see the same id on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Keeps a GPS fix that a test simulated earlier; only a device without one gets the
        // default fix below.
        if (manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
            return;
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.2);
        fix.setLongitude(55.3);
        fix.setAccuracy(10);
        // Both the wall-clock and the elapsed-realtime stamp are set to now, so the fix carries
        // both times.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Makes the fix the last known GPS location.
        shadowOf(manager).simulateLocation(fix);
    }

    /** The device loses its network: no active connection (a screen's no-internet prompt must be answered). */
    public static void offline() {
        Application app = RuntimeEnvironment.getApplication();
        // With no active NetworkInfo, ConnectivityManager reports that there is no connection.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Whether a progress dialog is still up. */
    public static boolean progressShowing() {
        // Checks every shown dialog, not only the latest one as settle() does, so a progress
        // dialog under a later dialog still counts.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /** The no-internet prompt is up: the user cancels it (which also lets later screens check the network). */
    public static void cancelNoInternetPrompt() {
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test if the latest alert is not the no-internet prompt.
        org.junit.Assert.assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet),
                shadowOf(prompt).getMessage().toString());
        // The negative button cancels the prompt.
        prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen with a dial code, phone and password; returns that screen. */
    public static LoginActivity logIn(String dialCode, String phone, String password) {
        // On later calls start() resets the seed data, so each log-in begins from the same server
        // state.
        TestServer.start();
        device();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((android.widget.TextView) login.findViewById(R.id.tvCountryCode)).setText(dialCode);
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // Gets past the screen's double-tap guard, so the click is not dropped.
        pause();
        login.findViewById(R.id.tvLogIn).performClick();
        // Waits for the log-in answer; callers then read the started screen's intent from the
        // returned activity's shadow.
        settle();
        return login;
    }
}
