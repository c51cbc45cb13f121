/*
 * Drives the login options screen under Robolectric against the stub server returned by
 * TestServer.start. setUp starts the server and calls Screens.device before building the activity.
 * Each test taps a view, then reads where the tap led through LoginActivityTest.next, the latest
 * toast, or the parameters the server recorded. The Facebook path is steered by the test profile
 * on LoginManager and by the GraphRequest.failing flag. Both are static, so tearDown resets them
 * to keep one test's profile or failure from reaching the next.
 */
package com.bratalor.orderingapp.user;

import static com.bratalor.orderingapp.user.LoginActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.VideoView;

import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.home.HomeActivity;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginOptionsActivityTest {
    /**
     * Tests read the last parameters sent to an endpoint here; a null from lastParams is taken to
     * mean that endpoint was never called.
     */
    private StubServer server;
    private LoginOptionsActivity options;

    @Before
    public void setUp() {
        server = TestServer.start();
        Screens.device();
        options = Robolectric.setupActivity(LoginOptionsActivity.class);
    }

    @After
    public void tearDown() {
        LoginManager.setTestProfile(null, null, null);
        GraphRequest.failing = false;
    }

    /**
     * Sets the profile the Facebook login will report, taps the Facebook row and returns the
     * intent of the screen it led to, which must be the expected class. One test calls it several
     * times on the same activity, and each call replaces the profile before its tap.
     */
    private Intent facebook(String id, String name, String email, Class<?> expected) {
        LoginManager.setTestProfile(id, name, email);
        Screens.pause();
        options.findViewById(R.id.llFacebook).performClick();
        Screens.settle();
        return next(options, expected);
    }

    @Test
    public void optionsAndBackgroundVideo() {
        // The video URI ends in the raw resource id of currymango, and the shadow must report the
        // video as started.
        ShadowVideoView video = shadowOf((VideoView) options.findViewById(R.id.vvBratalor));
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.currymango));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        Screens.pause();
        options.findViewById(R.id.tvCreateAccount).performClick();
        next(options, RegisterActivity.class);
        Screens.pause();
        options.findViewById(R.id.tvLogIn).performClick();
        next(options, LoginActivity.class);
    }

    @Test
    public void facebookLoginGoesWhereTheAnswerSays() {
        // The stub server routes each answer by Facebook id. fb1001 goes home, fb1003 to the city
        // and area picker with four areas, fb2000 to the registration form and fb1002 to mobile
        // verification.
        facebook("fb1001", "Dana Demo", "dana@example.com", HomeActivity.class);
        assertEquals("fb1001", server.lastParams("facebookLogin").get("customerFacebookId"));
        Intent cityArea = facebook("fb1003", "Vic Verified", "vic@example.com", CityAreaActivity.class);
        assertEquals(4, cityArea.getParcelableArrayListExtra("allAreaData").size());

        Intent register = facebook("fb2000", "Ann Lee", "ann@example.com", RegisterActivity.class);
        // The register intent is replayed into a real RegisterActivity to check that the profile's
        // name arrives split into first and last name, with the email filled in.
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        assertEquals("Ann", ((EditText) form.findViewById(R.id.etFirstName)).getText().toString());
        assertEquals("Lee", ((EditText) form.findViewById(R.id.etLastName)).getText().toString());
        assertEquals("ann@example.com", ((EditText) form.findViewById(R.id.etEmail)).getText().toString());

        // Verification is expected with isFromRegister 1, the same value a normal sign-up sends;
        // the default 0 would mean the extra was missing.
        assertEquals(1, facebook("fb1002", "Nia New", "nia@example.com", MobileVerificationActivity.class)
                .getIntExtra("isFromRegister", 0));
    }

    @Test
    public void cancelledFacebookLoginStays() {
        // No test profile is set, so the tap ends as a cancel: a toast, no next screen and no
        // facebookLogin request.
        Screens.pause();
        options.findViewById(R.id.llFacebook).performClick();
        Screens.settle();
        assertEquals("LOGIN CANCEL", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(options).getNextStartedActivity());
        assertNull(server.lastParams("facebookLogin"));
    }

    /** Job 8: the profile request fails (no network, expired token): an error, no crash and no login. */
    @Test
    public void failedProfileRequestShowsAnError() {
        // The failure flag is set before the tap, so the profile request errors even though a
        // profile exists; tearDown clears it again.
        GraphRequest.failing = true;
        LoginManager.setTestProfile("fb1001", "Dana Demo", "dana@example.com");
        Screens.pause();
        options.findViewById(R.id.llFacebook).performClick();
        Screens.settle();
        assertEquals("LOGIN ERROR", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(options).getNextStartedActivity());
        assertNull(server.lastParams("facebookLogin"));
    }

    /** Offline, a Facebook login brings up the prompt and leaves no progress over the options (as in job 24). */
    @Test
    public void offlineFacebookLoginLeavesNoProgress() {
        // Offline is set before the tap. After the no-internet prompt is dismissed, no progress
        // indicator may remain and nothing may have reached the server.
        Screens.offline();
        LoginManager.setTestProfile("fb1001", "Dana Demo", "dana@example.com");
        Screens.pause();
        options.findViewById(R.id.llFacebook).performClick();
        Screens.settle();
        Screens.cancelNoInternetPrompt();
        assertFalse(Screens.progressShowing());
        assertNull(server.lastParams("facebookLogin"));
    }
}
