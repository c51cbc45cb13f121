/*
 * Tests the sign-up form. A valid submission goes to signUp with device details and opens
 * verification. Each invalid field shows its own error line and takes focus, typing hides that
 * line, offline use leaves no progress behind, and the terms and privacy links open help pages by
 * slug. setUp builds a fresh form after starting the stub server, and the static register helper
 * is also used by MobileVerificationActivityTest.
 */
package com.bratalor.orderingapp.user;

import static com.bratalor.orderingapp.user.LoginActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.account.help.HelpDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private StubServer server;
    private RegisterActivity form;

    @Before
    public void setUp() {
        server = TestServer.start();
        Screens.device();
        form = Robolectric.setupActivity(RegisterActivity.class);
    }

    /** Fills the form (null leaves a field as it is) and taps "register". */
    static void register(RegisterActivity form, String first, String last, String email, String phone, String password) {
        // ids and values are parallel arrays, so values[i] goes into ids[i]. A null keeps whatever
        // an earlier call typed, which lets a test correct one field at a time.
        int[] ids = {R.id.etFirstName, R.id.etLastName, R.id.etEmail, R.id.etPhone, R.id.etPassword};
        String[] values = {first, last, email, phone, password};
        for (int i = 0; i < ids.length; i++) {
            if (values[i] != null) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        Screens.pause();
        form.findViewById(R.id.tvRegister).performClick();
        Screens.settle();
    }

    /**
     * Focus is checked by its own id because, with several errors at once, focus stays on the
     * topmost bad field rather than on the field of the error being checked.
     */
    private void assertError(int errorId, int message, int focusedId) {
        TextView error = form.findViewById(errorId);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(form.getString(message), error.getText().toString());
        assertTrue(form.findViewById(focusedId).isFocused());
    }

    @Test
    public void signUpSendsDeviceDetailsAndOpensVerification() {
        ((TextView) form.findViewById(R.id.tvCountryCode)).setText("+1");
        // The push token is stored beforehand so that the request can carry it as deviceToken.
        BratalorApplication.getInstance().getPreferences().putString("deviceToken", "push-token");
        register(form, "Ann", "Lee", "ann@example.com", "5550199", "secret9");

        assertEquals(1, next(form, MobileVerificationActivity.class).getIntExtra("isFromRegister", 0));
        // After sign-up, preferences hold a token starting with tk_ and the full number, with a
        // space between code and digits.
        assertTrue(BratalorApplication.getInstance().getPreferences().getString("token", "").startsWith("tk_"));
        assertEquals("+1 5550199", BratalorApplication.getInstance().getPreferences().getString("mobileNumber", ""));
        Map<String, String> sent = server.lastParams("signUp");
        assertEquals("+1", sent.get("areaCode"));
        assertEquals("push-token", sent.get("deviceToken"));
        assertEquals("9774d56d682e549c", sent.get("deviceId"));
        assertEquals("Android", sent.get("deviceType"));
        assertEquals("25.2", sent.get("latitude"));
        assertEquals("55.3", sent.get("longitude"));
        // The Facebook id is sent as an empty string, not left out, when the sign-up did not start
        // from Facebook.
        assertEquals("", sent.get("customerFacebookId"));
    }

    @Test
    public void eachCheckShowsItsErrorAndTypingHidesIt() {
        // With all five fields empty, every error shows at once. An empty password gets the
        // too-short message, and focus goes to the first name.
        register(form, "", "", "", "", "");
        assertError(R.id.tvPasswordError, R.string.error_password_too_short, R.id.etFirstName);
        assertError(R.id.tvPhoneError, R.string.error_required, R.id.etFirstName);
        assertError(R.id.tvEmailError, R.string.error_required, R.id.etFirstName);
        assertError(R.id.tvLastNameError, R.string.error_required, R.id.etFirstName);
        assertError(R.id.tvFirstNameError, R.string.error_required, R.id.etFirstName);

        ((EditText) form.findViewById(R.id.etFirstName)).setText("Ann");
        assertEquals(View.INVISIBLE, form.findViewById(R.id.tvFirstNameError).getVisibility());
        register(form, null, "", null, null, null);
        assertError(R.id.tvLastNameError, R.string.error_required, R.id.etLastName);
        // "ann@" is rejected but shows the required message, not a separate format message.
        register(form, null, "Lee", "ann@", null, null);
        assertError(R.id.tvEmailError, R.string.error_required, R.id.etEmail);
        register(form, null, null, "ann@example.com", "", null);
        assertError(R.id.tvPhoneError, R.string.error_required, R.id.etPhone);
        // Five characters are still too short for a password.
        register(form, null, null, null, "5550199", "12345");
        assertError(R.id.tvPasswordError, R.string.error_password_too_short, R.id.etPassword);
        // None of the rejected attempts may reach the server.
        assertNull(server.lastParams("signUp"));
    }

    /** Job 24: with no network the prompt comes up, and no progress is left covering the form. */
    @Test
    public void offlineSignUpLeavesNoProgress() {
        ((TextView) form.findViewById(R.id.tvCountryCode)).setText("+1");
        // Offline is set before the tap. After the prompt is dismissed, no progress may cover the
        // form and signUp must not have been called.
        Screens.offline();
        register(form, "Ann", "Lee", "ann@example.com", "5550199", "secret9");
        Screens.cancelNoInternetPrompt();
        assertFalse(Screens.progressShowing());
        assertNull(server.lastParams("signUp"));
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        Screens.pause();
        // Each link passes its slug string resource to HelpDetailActivity as the slug extra.
        form.findViewById(R.id.tvTNC).performClick();
        assertEquals(form.getString(R.string.terms_and_conditions_slug),
                next(form, HelpDetailActivity.class).getStringExtra("slug"));
        Screens.pause();
        form.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertEquals(form.getString(R.string.privacy_policy_slug),
                next(form, HelpDetailActivity.class).getStringExtra("slug"));
    }
}
