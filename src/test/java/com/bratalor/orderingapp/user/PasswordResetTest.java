/*
 * Walks a password reset end to end. The forgot-password form sends a code, verification opens
 * with isFromRegister 2, and the create-password screen saves the new password and opens a fresh
 * login task. There the old password fails and the new one logs in. The send and save helpers fill
 * a form, tap its button and return the latest alert's message, so the validation tests compare
 * that message with string resources.
 */
package com.bratalor.orderingapp.user;

import static com.bratalor.orderingapp.user.LoginActivityTest.next;
import static com.bratalor.orderingapp.user.LoginActivityTest.submit;
import static com.bratalor.orderingapp.user.MobileVerificationActivityTest.enter;
import static com.bratalor.orderingapp.user.MobileVerificationActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        Screens.device();
    }

    /**
     * Always uses +1 as the country code, so the number the server sees is +1 followed by the
     * given digits.
     */
    private static String send(ForgotPasswordActivity forgot, String phone) {
        ((TextView) forgot.findViewById(R.id.tvCountryCode)).setText("+1");
        ((EditText) forgot.findViewById(R.id.etPhone)).setText(phone);
        Screens.pause();
        forgot.findViewById(R.id.tvSend).performClick();
        Screens.settle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Returns null when no alert exists at all, so it can also be used for a save that succeeds
     * without one.
     */
    private static String save(CreatePasswordActivity create, String password, String confirm) {
        ((EditText) create.findViewById(R.id.etNewPassword)).setText(password);
        ((EditText) create.findViewById(R.id.etConfirmPassword)).setText(confirm);
        Screens.pause();
        create.findViewById(R.id.llLogIn).performClick();
        Screens.settle();
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void resetByCodeThenTheNewPasswordLogsIn() {
        ForgotPasswordActivity forgot = Robolectric.setupActivity(ForgotPasswordActivity.class);
        send(forgot, "5550100");
        MobileVerificationActivity verify = open(forgot, MobileVerificationActivity.class);
        assertEquals(2, verify.getIntent().getIntExtra("isFromRegister", 0));
        enter(verify, server.lastCode("+1 5550100"));
        CreatePasswordActivity create = open(verify, CreatePasswordActivity.class);
        save(create, "newpass1", "newpass1");

        // The login screen opens with NEW_TASK and CLEAR_TASK, which drops the reset screens. Its
        // intent is then replayed to try both passwords.
        Intent loginIntent = next(create, LoginActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, loginIntent.getFlags());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((TextView) login.findViewById(R.id.tvCountryCode)).setText("+1");
        // The password the account had before the reset must now be refused.
        submit(login, "5550100", "secret1");
        assertEquals("Wrong mobile number or password",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        submit(login, "5550100", "newpass1");
        next(login, HomeActivity.class);
    }

    @Test
    public void forgotPasswordNeedsAKnownNumber() {
        ForgotPasswordActivity forgot = Robolectric.setupActivity(ForgotPasswordActivity.class);
        // A number that is only a space gets the enter-number string resource. An unknown number
        // gets the server's own message.
        assertEquals(forgot.getString(R.string.enter_phone_number), send(forgot, " "));
        assertEquals("No account uses this mobile number", send(forgot, "5550999"));
    }

    @Test
    public void createPasswordChecks() {
        CreatePasswordActivity create = Robolectric.setupActivity(CreatePasswordActivity.class);
        // The checks come in order: an empty new password is reported before the confirm field,
        // and a blank confirm is reported before any mismatch.
        assertEquals(create.getString(R.string.enter_new_password), save(create, "", "x"));
        assertEquals(create.getString(R.string.enter_confirm_password), save(create, "newpass1", " "));
        assertEquals(create.getString(R.string.password_not_match), save(create, "newpass1", "newpass2"));
    }

    /** Job 26: an HTTP error status (no body to read) tells the user the reset failed. */
    @Test
    public void failedResetRequestShowsAnError() {
        // fail makes forgetPassword answer 502 with an HTML body, not JSON. The test expects the
        // generic try-again string.
        server.fail("forgetPassword", 502, "<html>Bad gateway</html>");
        ForgotPasswordActivity forgot = Robolectric.setupActivity(ForgotPasswordActivity.class);
        assertEquals(forgot.getString(R.string.error_try_again), send(forgot, "5550100"));
    }
}
