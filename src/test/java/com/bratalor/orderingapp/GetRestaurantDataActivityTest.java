/*
 * Runs GetRestaurantDataActivity against the test server after setUp has logged in. It checks the
 * header and loading image, the restaurant list handed to HomeActivity, the alert shown for a
 * server error, that gateway error pages do not crash the loader, and the token refresh and forced
 * logout paths. The load helper moves the clock forward and settles, so the activity's delayed
 * request and its answers all run before the next started activity is read.
 */
package com.bratalor.orderingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.Items;
import com.bratalor.orderingapp.model.RestaurantListResult;
import com.bratalor.orderingapp.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GetRestaurantDataActivityTest {
    /**
     * The same PreferenceStore the app uses, so values set here reach the activity and values it
     * writes can be checked.
     */
    private final PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Logs in through the login screen and takes the activity it starts, so each test's load
        // sees only the screens the loader opens.
        shadowOf(Screens.logIn("+1", "5550100", "secret1")).getNextStartedActivity();
    }

    @Test
    public void loadsTheAreaRestaurantsAndOpensHome() {
        GetRestaurantDataActivity loader = Robolectric.setupActivity(GetRestaurantDataActivity.class);
        Screens.settle();
        // After one settle, the location text and the loading image are already in place, before
        // any screen is opened.
        assertEquals("Old Town", ((TextView) loader.findViewById(R.id.tvLocation)).getText().toString());
        assertNotNull(((ImageView) loader.findViewById(R.id.ivGif)).getDrawable());
        Intent home = load(loader);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        RestaurantListResult result = home.getParcelableExtra(loader.getString(R.string.extra_restaurent_list_result));
        assertEquals("Pizza Corner", result.getRestaurantLists().get(0).getRestaurantName());
        // The server's answer has three restaurants, Pizza Corner first, and the loader passes
        // them to home unchanged.
        assertEquals(3, result.getRestaurantLists().size());
        // The loader finishes itself after opening home, so going back does not return to it.
        assertTrue(loader.isFinishing());
    }

    @Test
    public void serverErrorShowsItsMessage() {
        // With area a9 the server answers with an error; the loader shows its message in an alert
        // and opens no screen.
        prefs.putString("customerAreaId", "a9");
        GetRestaurantDataActivity loader = Robolectric.setupActivity(GetRestaurantDataActivity.class);
        assertNull(load(loader));
        assertEquals("Please choose a city and an area",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A gateway's error page, with or without a body, keeps the loader up instead of crashing it. */
    @Test
    public void gatewayErrorPageKeepsTheLoader() {
        for (String page : new String[] {"<html>Bad gateway</html>", ""}) {
            // Each round answers restaurantsList with a 502, once with an HTML body and once with
            // an empty body; neither may crash the loader, and no screen opens.
            server.fail("restaurantsList", 502, page);
            assertNull(load(Robolectric.setupActivity(GetRestaurantDataActivity.class)));
        }
    }

    @Test
    public void expiredTokenIsRefreshedAndDeletedUserLoggedOut() {
        String token = prefs.getString("token", "");
        // First the token expires: the loader must get a new token, store it, and still reach
        // home.
        server.expireToken(token);
        Intent home = load(Robolectric.setupActivity(GetRestaurantDataActivity.class));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Using the old token as the default means a missing key would also fail, so a new value
        // must be stored.
        assertNotEquals(token, prefs.getString("token", token));

        // Then the user is deleted while the cart holds an item and a cart restaurant. The loader
        // must log out, open the splash screen in a fresh task, and clear the token, the login
        // flag, the cart and the cart restaurant, while keeping languageType en.
        server.deleteUser("+1 5550100");
        BratalorApplication.getInstance().getItems().add(new Items());
        BratalorApplication.getInstance().setCartRestaurantId("r1");
        Intent splash = load(Robolectric.setupActivity(GetRestaurantDataActivity.class));
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes the old screens, so back cannot return into the
        // logged-out session.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", prefs.getString("token", ""));
        assertEquals(false, prefs.getBoolean("isLogin", false));
        assertEquals("en", prefs.getString("languageType", ""));
        assertTrue(BratalorApplication.getInstance().getItems().isEmpty());
        assertNull(BratalorApplication.getInstance().getCartRestaurantId());
    }

    /** Lets the loader's delay pass and its requests run; returns the screen it opened, if any. */
    private static Intent load(GetRestaurantDataActivity loader) {
        // Two seconds cover the loader's start delay; the two settle rounds then let chained
        // requests, such as a token refresh, get their answers.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Screens.settle();
        Screens.settle();
        return shadowOf(loader).getNextStartedActivity();
    }
}
