/*
 * Drives the home screen under Robolectric against a stub server started before each test,
 * starting each test from the intent a phone login leaves behind. Each test builds HomeActivity
 * from an intent through open(), which lets pending work settle. The tests then check which
 * fragment holds the container and how an expired or refused token is handled. They also check
 * that a failed list request leaves the screen up, and how the restaurant list renders, pages,
 * filters and opens a restaurant. The page size lives in a static config field, so the one test
 * that changes it relies on tearDown to put it back.
 */
package com.bratalor.orderingapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.GetRestaurantDataActivity;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.SplashActivity;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.account.AccountFragment;
import com.bratalor.orderingapp.cuisine.CuisinesFragment;
import com.bratalor.orderingapp.customcomponent.LoadMoreListView;
import com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivity;
import com.bratalor.orderingapp.model.RestaurantLists;
import com.bratalor.orderingapp.orderhistory.OrdersFragment;
import com.bratalor.orderingapp.util.DefaultConfig;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;

import org.junit.After;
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
public class HomeActivityTest {
    /**
     * The application's shared store; tests read back the token and language the screens wrote
     * into it.
     */
    private final PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();
    private StubServer server;
    private Intent afterLogin;

    @Before
    public void setUp() {
        // The login runs once per test against the fresh server. afterLogin is the intent the
        // login screen started next, reused wherever a test needs a logged-in start.
        server = TestServer.start();
        afterLogin = shadowOf(Screens.logIn("+1", "5550100", "secret1")).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        // pageLimit is static, so a value set by one test would otherwise carry into every later
        // test in the same process; ten is what the other tests expect.
        DefaultConfig.pageLimit = "10";
    }

    @Test
    public void fourTabsShowTheirFragments() {
        HomeActivity home = open(afterLogin);
        assertEquals(HomeFragment.class, shown(home).getClass());
        TabLayout tabs = home.findViewById(R.id.activity_home_tblMenu);
        Class<?>[] fragments = {HomeFragment.class, CuisinesFragment.class, OrdersFragment.class, AccountFragment.class};
        // Walking from the last tab down means every select moves to a different tab, ending with
        // the return to index 0, which would be a no-op as a first step because the home tab
        // starts selected.
        for (int i = 3; i >= 0; i--) {
            tabs.getTabAt(i).select();
            Screens.settle();
            assertEquals(fragments[i], shown(home).getClass());
        }
    }

    @Test
    public void expiredTokenIsRefreshedAndDeletedUserLoggedOut() {
        // The token the login in setUp stored; expiring it on the server makes the next home load
        // meet an ended session.
        String token = prefs.getString("token", "");
        server.expireToken(token);
        HomeActivity home = open(afterLogin);
        // Home answers the expired token by starting a new intent flagged isTokenExpired instead
        // of showing the list; reopening with that intent makes it refresh.
        Intent expired = shadowOf(home).getNextStartedActivity();
        assertTrue(expired.getBooleanExtra("isTokenExpired", false));
        home = open(expired);
        // Passing the old token as the default makes this fail both when the token is unchanged
        // and when the key was removed.
        assertNotEquals(token, prefs.getString("token", token));
        assertEquals(5, ((ListView) home.findViewById(R.id.lmlvRestaurant)).getCount());

        // With the user gone the refresh is refused: home starts the splash screen, clears the
        // token and leaves the language at en.
        server.deleteUser("+1 5550100");
        home = open(expired);
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs.getString("token", ""));
        assertEquals("en", prefs.getString(PrefKeys.languageType, ""));
    }

    @Test
    public void anUnsetExpiredFlagShowsHomeAndAFailedRefreshSaysSo() {
        // An explicit false flag behaves like a normal start and shows the home fragment; then a
        // refresh the stub is told to fail is reported as no connection.
        HomeActivity home = open(new Intent(afterLogin).putExtra("isTokenExpired", false));
        assertTrue(shown(home) instanceof HomeFragment);
        server.fail("tokenRefresh", 0, "");
        open(new Intent(afterLogin).putExtra("isTokenExpired", true));
        assertEquals("No internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** A gateway's error page for the home list leaves the home screen up instead of crashing it. */
    @Test
    public void aGatewayErrorPageLeavesTheHomeScreenUp() {
        server.fail("restaurantsList", 502, "<html>Bad gateway</html>");
        assertFalse(open(afterLogin).isFinishing());
    }

    @Test
    public void listShowsRestaurantsFiltersLoadsMoreAndOpensTheTappedOne() {
        // Two per page so a second page exists for loadMore; tearDown restores the value.
        DefaultConfig.pageLimit = "2";
        // Starts from the data-loading screen instead of the login intent; after two seconds of
        // main-looper idling it has started HomeActivity, whose intent open() then uses.
        GetRestaurantDataActivity loader = Robolectric.setupActivity(GetRestaurantDataActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Screens.settle();
        HomeActivity home = open(shadowOf(loader).getNextStartedActivity());
        ListView list = home.findViewById(R.id.lmlvRestaurant);
        assertEquals(4, list.getCount());
        // getView with a null convertView inflates a fresh row for position 1, so its texts can be
        // read whether or not that row is on screen.
        View pizza = list.getAdapter().getView(1, null, list);
        assertEquals("Pizza Corner|Under 30 minutes|20$|5$|Pizza \u2022 Desserts|Discount 10%", text(pizza,
                R.id.row_home_item_tvTitle, R.id.row_home_item_tvTime, R.id.row_home_item_tvMinimumOrder,
                R.id.row_home_item_tvDeliveryCharges, R.id.row_home_item_tvCuisine, R.id.tvDiscount));
        assertNotNull(((ImageView) pizza.findViewById(R.id.row_home_item_ivItemImg)).getDrawable());
        // The semi-transparent overlay is hidden on the Pizza Corner row but shown on the Sweet
        // Spot row checked below.
        assertEquals(View.GONE, pizza.findViewById(R.id.row_home_item_rlSemiTrans).getVisibility());

        ((LoadMoreListView) list).loadMore();
        Screens.settle();
        assertEquals(5, list.getCount());
        View sweet = list.getAdapter().getView(3, null, list);
        assertEquals("Sweet Spot|Discount 3 $", text(sweet, R.id.row_home_item_tvTitle, R.id.tvDiscount));
        assertEquals(View.VISIBLE, sweet.findViewById(R.id.row_home_item_rlSemiTrans).getVisibility());

        ((EditText) home.findViewById(R.id.fragment_home_etSearch)).setText("barn");
        assertEquals(3, list.getCount());
        // Position 1 of the filtered list opens the restaurant with id r2, passed as a parcelable
        // under PrefKeys.restaurant.
        list.performItemClick(null, 1, 1);
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("r2", ((RestaurantLists) menu.getParcelableExtra(PrefKeys.restaurant)).getRestaurantId());
    }

    private static HomeActivity open(Intent intent) {
        // setup() runs create through resume. Settling twice lets work queued during the first
        // round also finish before the caller looks.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Screens.settle();
        Screens.settle();
        return home;
    }

    private static Fragment shown(HomeActivity home) {
        // The fragment now attached to the home container, which selecting a tab replaces.
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_home_container);
    }

    /**
     * Joins the texts of these child views with | and no trailing separator; title and discount on
     * the Sweet Spot row give Sweet Spot|Discount 3 $.
     */
    private static String text(View row, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        }
        return out.toString();
    }
}
