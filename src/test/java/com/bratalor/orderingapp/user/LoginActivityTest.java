/*
 * Tests the login screen against the test server: picking the dial code, where each kind of
 * account is sent after login, empty fields and a wrong password, the location and phone-state
 * permission requests, the offline prompt, and a location fix that arrives after the screen is
 * gone. The helpers are shared: submit fills both fields and taps log in, answer returns a
 * permission result the way Android hands it back, and next pops and checks the next started
 * screen. Whether a login request was sent is read from the server's lastParams for login, null
 * meaning none arrived.
 */
package com.bratalor.orderingapp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.account.EditMyAccountActivity;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.Areas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        Screens.device();
    }

    /** The screen the given one started last, checked to be the expected one. */
    static Intent next(Activity screen, Class<?> expected) {
        // Pops the next started intent; if nothing was started it is null and the component lookup
        // throws.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Types into the login screen and taps "log in". */
    static void submit(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        Screens.pause();
        login.findViewById(R.id.tvLogIn).performClick();
        // Settling after the click lets the request and its answer finish before the caller
        // asserts.
        Screens.settle();
    }

    @Test
    public void logInWithPickedDialCodeOpensHome() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.llCountry).performClick();
        Screens.settle();
        // The country picker is a dialog fragment found by its tag once the looper has settled.
        DialogFragment picker = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ((EditText) picker.getView().findViewById(R.id.country_picker_search)).setText("United States");
        ListView countries = picker.getView().findViewById(R.id.country_picker_list);
        // The search narrows the list so row 0 is the United States, whose code +1 then fills the
        // code field.
        countries.performItemClick(countries, 0, 0);
        assertEquals("+1", ((TextView) login.findViewById(R.id.tvCountryCode)).getText().toString());
        submit(login, "5550100", "secret1");

        Intent home = next(login, HomeActivity.class);
        // Home starts as a new task with the old one cleared, so back does not return to login.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // A successful login stores the account's first name and area and marks the session logged
        // in.
        assertEquals("Dana", BratalorApplication.getInstance().getPreferences().getString("firstName", ""));
        assertEquals("a1", BratalorApplication.getInstance().getPreferences().getString("customerAreaId", ""));
        assertTrue(BratalorApplication.getInstance().getPreferences().getBoolean("isLogin", false));
    }

    @Test
    public void answerPicksTheNextScreen() {
        // Accounts the server answers as incomplete or unverified go to account edit or phone
        // check, each flagged isFromRegister = 1.
        assertEquals(1, next(Screens.logIn("+1", "5550101", "secret2"), EditMyAccountActivity.class)
                .getIntExtra("isFromRegister", 0));
        assertEquals(1, next(Screens.logIn("+1", "5550102", "secret3"), MobileVerificationActivity.class)
                .getIntExtra("isFromRegister", 0));

        // Vic is verified without an area; the device stands in Old Town, which the server suggests.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.001);
        fix.setLongitude(20.0);
        fix.setAccuracy(20);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.tvCountryCode)).setText("+1");
        // The fix is simulated after the screen is up and before submitting, so it is the one in
        // hand when login is sent.
        shadowOf(manager).simulateLocation(fix);
        submit(login, "5550103", "secret4");
        Intent cityArea = next(login, CityAreaActivity.class);
        // The picker gets every city and area, the saved places (none here) and the suggestions
        // worked out from the fix.
        assertEquals(2, cityArea.getParcelableArrayListExtra("allCityData").size());
        assertEquals(3, cityArea.getParcelableArrayListExtra("allAreaData").size());
        assertEquals(0, cityArea.getParcelableArrayListExtra("allSavedAddressData").size());
        assertEquals("Old Town", ((Areas) cityArea.getParcelableArrayListExtra("suggestedAreaData").get(0)).getName());
        assertEquals(1, cityArea.getParcelableArrayListExtra("suggestedCityData").size());
    }

    @Test
    public void emptyFieldsWrongPasswordAndLinks() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // A password of a single space counts as empty: a toast shows and no login request reaches
        // the server.
        submit(login, "5550100", " ");
        assertEquals(login.getString(R.string.error_username_password_empty), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastParams("login"));

        ((TextView) login.findViewById(R.id.tvCountryCode)).setText("+1");
        submit(login, "5550100", "wrong");
        ShadowAlertDialog failed = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(login.getString(R.string.title_log_in_failed), failed.getTitle().toString());
        // The dialog's message is the server's own text, under a fixed title.
        assertEquals("Wrong mobile number or password", failed.getMessage().toString());

        Screens.pause();
        // The register and forgot password links each start their own screen.
        login.findViewById(R.id.tvRegister).performClick();
        next(login, RegisterActivity.class);
        Screens.pause();
        login.findViewById(R.id.tvForgotPassword).performClick();
        next(login, ForgotPasswordActivity.class);
    }

    /** The user answers the screen's last permission request; Android hands the answer back. */
    static void answer(Activity screen, boolean granted) {
        // Answers every permission of the last request the same way.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting also updates the application's permission state, so later checks see it
        // granted; a denial leaves the state as it was.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The request shows up as an activity started for result, so the answer goes back through
        // it with the platform's names and results extras, whose arrays must be the same length.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        Screens.settle();
    }

    /** Job 8: the location permission is asked for, and the fix then got goes with the request. */
    @Test
    public void locationAskedForThenSent() {
        // Location starts denied, so the tap must ask for it before anything is sent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.tvCountryCode)).setText("+1");
        submit(login, "5550100", "secret1");
        // The tap asks with request code 10 and holds the login until the answer comes back.
        assertEquals(10, shadowOf(login).getLastRequestedPermission().requestCode);
        assertNull(server.lastParams("login"));

        answer(login, true);
        Map<String, String> sent = server.lastParams("login");
        // Coordinates are sent as strings taken from the device's fix.
        assertEquals("25.2", sent.get("latitude"));
        assertEquals("55.3", sent.get("longitude"));
        next(login, HomeActivity.class);
    }

    /** Job 8: without location the login goes without coordinates; without phone state nothing is sent. */
    @Test
    public void deniedPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.tvCountryCode)).setText("+1");
        submit(login, "5550100", "secret1");
        // Denying location moves on to ask for phone state.
        answer(login, false);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // Denying phone state as well ends with the need-permission toast and no request sent.
        answer(login, false);
        assertEquals(login.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastParams("login"));

        Screens.pause();
        // A second tap asks again; denying location but granting phone state sends the login
        // without coordinates and reaches home.
        login.findViewById(R.id.tvLogIn).performClick();
        answer(login, false);
        answer(login, true);
        assertFalse(server.lastParams("login").containsKey("latitude"));
        next(login, HomeActivity.class);
    }

    /**
     * Offline, the prompt comes up and no progress is left over the screen (the same slip as job 24).
     * A prompt that goes with its screen, unanswered (a rotation), no longer stops the next screen.
     */
    @Test
    public void offlinePromptLeavesNoProgressAndGoesWithItsScreen() {
        // A controller is kept so the first screen can be paused, stopped and destroyed with its
        // prompt unanswered, as on rotation.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        ((TextView) first.get().findViewById(R.id.tvCountryCode)).setText("+1");
        Screens.offline();
        submit(first.get(), "5550100", "secret1");
        // Read while the first screen still exists, before destroying it could take a leftover
        // progress dialog with it.
        boolean progressLeft = Screens.progressShowing();
        first.pause().stop().destroy();
        // Restores a connected Wi-Fi network so the second screen can log in.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.tvCountryCode)).setText("+1");
        submit(login, "5550100", "secret1");
        next(login, HomeActivity.class);
        assertFalse(progressLeft);
    }

    /** Job 25: a screen left before its first fix stops listening, so the late fix logs nobody in. */
    @Test
    public void screenLeftBeforeTheFixSendsNothing() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // No last known fix, so after the tap the screen has to wait for a fresh one.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        ((TextView) screen.get().findViewById(R.id.tvCountryCode)).setText("+1");
        ((EditText) screen.get().findViewById(R.id.etPhone)).setText("5550100");
        ((EditText) screen.get().findViewById(R.id.etPassword)).setText("secret1");
        Screens.pause();
        screen.get().findViewById(R.id.tvLogIn).performClick();
        Screens.pause();
        // The screen is destroyed while it is still waiting for the fix.
        screen.pause().stop().destroy();
        // The dialog the tap opened is dismissed by hand now that its screen is gone.
        ShadowDialog.getLatestDialog().dismiss();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.2);
        fix.setLongitude(55.3);
        fix.setAccuracy(10);
        // The late fix arrives after destruction, and settling lets any listener still registered
        // run before the check.
        shadowOf(manager).simulateLocation(fix);
        Screens.settle();
        assertNull(server.lastParams("login"));
    }
}
