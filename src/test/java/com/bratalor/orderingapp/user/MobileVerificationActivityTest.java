/*
 * Covers the code-entry screen for each way it can be reached, told apart by the isFromRegister
 * extra: 1 after sign-up, 2 for a password reset, 3 for a number changed from the account, and 5
 * for a migrated profile. Each test reaches the screen through the screen before it. It takes the
 * code the stub server recorded for the full number with lastCode, then checks the next screen,
 * the stored preferences or the request parameters. open and enter are static so that
 * PasswordResetTest can reuse them.
 */
package com.bratalor.orderingapp.user;

import static com.bratalor.orderingapp.user.LoginActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.account.ChangeNumberActivity;
import com.bratalor.orderingapp.account.EditMyAccountActivity;
import com.bratalor.orderingapp.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MobileVerificationActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        Screens.device();
    }

    /** Opens the screen that was started, with the intent it was started with. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // setup runs the whole create, start and resume cycle, so views and click listeners exist
        // before a test types into them.
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    /**
     * Types the code and taps Done between the same pause and settle pair that every tap here
     * uses. A rejected code shows up afterwards as an alert, read with dialog.
     */
    static void enter(MobileVerificationActivity verify, String code) {
        ((EditText) verify.findViewById(R.id.etCode)).setText(code);
        Screens.pause();
        verify.findViewById(R.id.tvDone).performClick();
        Screens.settle();
    }

    /**
     * Reads only the newest alert, so each call must come right after the action whose message it
     * checks.
     */
    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void codeAfterLogInOpensHome() {
        // Number 5550102 logs in but still needs a code, so log-in leads here rather than straight
        // home.
        MobileVerificationActivity verify = open(Screens.logIn("+1", "5550102", "secret3"), MobileVerificationActivity.class);
        enter(verify, server.lastCode("+1 5550102"));
        // Home opens with NEW_TASK and CLEAR_TASK together, so back cannot return to the login
        // screens. The login flag and the customer area a1 are stored once the code is accepted.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next(verify, HomeActivity.class).getFlags());
        assertTrue(BratalorApplication.getInstance().getPreferences().getBoolean("isLogin", false));
        assertEquals("a1", BratalorApplication.getInstance().getPreferences().getString("customerAreaId", ""));
    }

    @Test
    public void codeAfterSignUpOpensCityAreaEvenWithoutLocation() {
        RegisterActivity form = Robolectric.setupActivity(RegisterActivity.class);
        ((TextView) form.findViewById(R.id.tvCountryCode)).setText("+1");
        RegisterActivityTest.register(form, "Ann", "Lee", "ann@example.com", "5550199", "secret9");
        // Fine location is denied after the form is sent but before verification opens, so the
        // otpVerification request must go without latitude.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MobileVerificationActivity verify = open(form, MobileVerificationActivity.class);

        ((EditText) verify.findViewById(R.id.etCode)).setText(server.lastCode("+1 5550199"));
        Screens.pause();
        verify.findViewById(R.id.tvDone).performClick();
        // LoginActivityTest.answer stands in for Screens.settle here. Even without location, the
        // code leads to the city and area picker with two cities.
        LoginActivityTest.answer(verify, false);
        assertEquals(2, next(verify, CityAreaActivity.class).getParcelableArrayListExtra("allCityData").size());
        assertFalse(server.lastParams("otpVerification").containsKey("latitude"));
    }

    @Test
    public void wrongCodeResendAndChangeNumber() {
        MobileVerificationActivity verify = open(Screens.logIn("+1", "5550102", "secret3"), MobileVerificationActivity.class);
        // The code is read before the resend, which issues a new one, so this old code must then
        // be rejected.
        String old = server.lastCode("+1 5550102");
        Screens.pause();
        verify.findViewById(R.id.tvResend).performClick();
        Screens.settle();
        assertEquals("A new code was sent to +1 5550102", dialog());
        enter(verify, old);
        assertEquals("The verification code is not correct", dialog());
        Screens.pause();
        // Change Number opens its screen but leaves this one in place, so the newest code entered
        // afterwards still leads home.
        verify.findViewById(R.id.tvChangeNumber).performClick();
        next(verify, ChangeNumberActivity.class);
        enter(verify, server.lastCode("+1 5550102"));
        next(verify, HomeActivity.class);
    }

    @Test
    public void migratedAccountConfirmsItsProfile() {
        // Number 5550101 is a migrated account. Log-in opens the edit-account screen, and its
        // check menu item leads to verification with isFromRegister 5.
        EditMyAccountActivity edit = open(Screens.logIn("+1", "5550101", "secret2"), EditMyAccountActivity.class);
        Screens.pause();
        shadowOf(edit).clickMenuItem(R.id.iCheck);
        Screens.settle();
        MobileVerificationActivity verify = open(edit, MobileVerificationActivity.class);
        assertEquals(5, verify.getIntent().getIntExtra("isFromRegister", 0));
        enter(verify, server.lastCode("+1 5550101"));
        next(verify, HomeActivity.class);
        // The accepted code must send confirmProfileMigrated with the full number, code and digits
        // separated by a space.
        assertEquals("+1 5550101", server.lastParams("confirmProfileMigrated").get("mobileNumber"));
    }

    @Test
    public void numberChangedFromTheAccountGoesBack() {
        Screens.logIn("+1", "5550100", "secret1");
        // isFromAccount marks the change as made from the account. Verification then gets
        // isFromRegister 3 and finishes itself on success, going back instead of opening another
        // screen.
        ChangeNumberActivity change = Robolectric.buildActivity(ChangeNumberActivity.class,
                new Intent().putExtra("isFromAccount", true)).setup().get();
        ((EditText) change.findViewById(R.id.etPhone)).setText("5550177");
        shadowOf(change).clickMenuItem(R.id.iCheck);
        Screens.settle();
        MobileVerificationActivity verify = open(change, MobileVerificationActivity.class);
        assertEquals(3, verify.getIntent().getIntExtra("isFromRegister", 0));
        enter(verify, server.lastCode("+1 5550177"));
        assertTrue(verify.isFinishing());
    }

    /** With no network the prompt comes up, and no progress is left over the code (the same slip as job 24). */
    @Test
    public void offlineCodeLeavesNoProgress() {
        // The screen is built directly with reset extras, so no server round trip is needed to
        // reach it. Offline is set only after setup, so the Done tap is the first thing to meet
        // the missing network.
        MobileVerificationActivity verify = Robolectric.buildActivity(MobileVerificationActivity.class,
                new Intent().putExtra("isFromRegister", 2).putExtra("phoneNumber", "5550100")).setup().get();
        Screens.offline();
        enter(verify, "1234");
        Screens.cancelNoInternetPrompt();
        assertFalse(Screens.progressShowing());
    }
}
