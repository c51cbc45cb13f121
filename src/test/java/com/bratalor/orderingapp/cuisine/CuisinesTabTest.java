/*
 * Exercises the cuisines tab of the home screen. It covers listing, searching and clearing
 * cuisines, opening a cuisine's restaurants and a restaurant's menu, and how the tab copes with an
 * expired token, no network and bad server answers. Before each test a fresh stub starts, the user
 * logs in, home is built from the intent the login screen started, and tab 1 is selected. Both the
 * cuisine list and the restaurant list are read by id from home. Tapping a cuisine fills the
 * restaurant list, and the close icon is tapped before the next cuisine.
 */
package com.bratalor.orderingapp.cuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivity;
import com.bratalor.orderingapp.model.CuisinesList;
import com.bratalor.orderingapp.model.RestaurantLists;
import com.bratalor.orderingapp.util.PrefKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The Cuisines tab of the home screen, opened by Dana (area Old Town) after logging in. */
@RunWith(RobolectricTestRunner.class)
public class CuisinesTabTest {
    private HomeActivity home;
    private StubServer server;

    @Before
    public void openTheTab() {
        server = TestServer.start();
        // The login screen's next started intent is the one that opens home.
        Intent started = shadowOf(Screens.logIn("+1", "5550100", "secret1")).getNextStartedActivity();
        home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        Screens.settle();
        tabs().getTabAt(1).select();
        Screens.settle();
    }

    @Test
    public void cuisinesAreKeptSearchedClearedAndReloaded() {
        // The stub serves three cuisines.
        assertEquals(3, rows(R.id.lmlvCuisines));
        search("ESS");
        // The search ignores case, so "ESS" matches Desserts only.
        assertEquals("Desserts", row(R.id.lmlvCuisines, 0));
        assertEquals("1 results", text(R.id.tvItemCount));
        Screens.pause();
        // Closing the search empties the field and brings the full list back.
        home.findViewById(R.id.fragment_cuisines_ivClose).performClick();
        assertEquals(3, rows(R.id.lmlvCuisines));
        assertEquals("", text(R.id.fragment_cuisines_etSearch));

        // Removing from the list the application keeps, then re-entering the tab, shows two rows.
        // This proves the tab reuses that list, and only a pull to refresh fetches all three
        // again.
        BratalorApplication.getInstance().getCuisines().remove(0);
        home.findViewById(R.id.imgHome).performClick();
        // The home icon switches the tabs back to position 0.
        assertEquals(0, tabs().getSelectedTabPosition());
        tabs().getTabAt(1).select();
        Screens.settle();
        assertEquals("the list the application keeps", 2, rows(R.id.lmlvCuisines));
        Screens.pullToRefresh(home.findViewById(R.id.fragment_cuisines_srl));
        assertEquals(3, rows(R.id.lmlvCuisines));
    }

    @Test
    public void aCuisineListsItsRestaurantsAndTheTappedOneOpensAfterASearch() {
        Screens.pause();
        shadowOf((ListView) home.findViewById(R.id.lmlvCuisines)).performItemClick(2);
        Screens.settle();
        // Row 2 sends cuisine cu3 together with area a1, the area of the logged-in user.
        assertEquals("cu3", server.lastParams("restaurantsList").get("cuisinesId"));
        assertEquals("a1", server.lastParams("restaurantsList").get("areaId"));
        assertEquals("Pizza Corner", row(R.id.lmlvRestaurant, 0));
        assertEquals("Sweet Spot", row(R.id.lmlvRestaurant, 1));
        assertEquals("2 results", text(R.id.tvItemCount));

        search("sweet");
        assertEquals("1 results", text(R.id.tvItemCount));
        // Position 0 is taken in the filtered list, so it must open r3 (the one match for "sweet")
        // rather than the first restaurant of the full list.
        shadowOf((ListView) home.findViewById(R.id.lmlvRestaurant)).performItemClick(0);
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("r3", ((RestaurantLists) menu.getParcelableExtra(PrefKeys.restaurant)).getRestaurantId());
    }

    @Test
    public void anExpiredTokenOnEitherListGoesBackHome() {
        // With the stored token expired, both a cuisine tap and a refresh must send home with
        // isTokenExpired.
        server.expireToken(BratalorApplication.getInstance().getPreferences().getString("token", ""));
        shadowOf((ListView) home.findViewById(R.id.lmlvCuisines)).performItemClick(0);
        Screens.settle();
        assertSentHomeExpired();
        Screens.pullToRefresh(home.findViewById(R.id.fragment_cuisines_srl));
        assertSentHomeExpired();
    }

    @Test
    public void offlineTheSearchKeyCloseAndRefreshWorkWithNothingLoaded() {
        // With no network, these steps must run without throwing, including search and close on a
        // cleared, empty list. The finally block cancels the no-internet prompt even if a step
        // fails.
        Screens.offline();
        try {
            shadowOf((ListView) home.findViewById(R.id.lmlvCuisines)).performItemClick(0);
            Screens.settle();
            search("a");
            Screens.pause();
            home.findViewById(R.id.fragment_cuisines_ivClose).performClick();
            BratalorApplication.getInstance().getCuisines().clear();
            home.findViewById(R.id.imgHome).performClick();
            tabs().getTabAt(1).select();
            Screens.settle();
            search("a");
            Screens.pause();
            home.findViewById(R.id.fragment_cuisines_ivClose).performClick();
            SwipeRefreshLayout refresh = home.findViewById(R.id.fragment_cuisines_srl);
            Screens.pullToRefresh(refresh);
            assertFalse(refresh.isRefreshing());
        } finally {
            Screens.cancelNoInternetPrompt();
        }
    }

    @Test
    public void errorPagesAndACuisineWithoutAListLeaveTheTabWorking() {
        // An error page on refresh keeps the three cuisines already shown.
        server.fail("getCuisinesList", 502, "<html>Bad gateway</html>");
        Screens.pullToRefresh(home.findViewById(R.id.fragment_cuisines_srl));
        assertEquals(3, rows(R.id.lmlvCuisines));
        server.fail("restaurantsList", 502, "");
        shadowOf((ListView) home.findViewById(R.id.lmlvCuisines)).performItemClick(2);
        Screens.settle();
        // A successful answer with a null list shows "0 results" instead of failing.
        server.fail("restaurantsList", 200, "{\"success\":{\"code\":1000},\"restaurantLists\":null}");
        Screens.pause();
        home.findViewById(R.id.fragment_cuisines_ivClose).performClick();
        shadowOf((ListView) home.findViewById(R.id.lmlvCuisines)).performItemClick(0);
        Screens.settle();
        assertEquals("0 results", text(R.id.tvItemCount));
        // An answer carrying an error object shows that error's message in an alert.
        server.fail("restaurantsList", 200, "{\"error\":{\"code\":1001,\"message\":\"Kitchen resting\"}}");
        Screens.pause();
        home.findViewById(R.id.fragment_cuisines_ivClose).performClick();
        shadowOf((ListView) home.findViewById(R.id.lmlvCuisines)).performItemClick(0);
        Screens.settle();
        assertEquals("Kitchen resting", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        server.fail("getCuisinesList", 200, "{\"error\":{\"code\":1001,\"message\":\"Cuisines resting\"}}");
        Screens.pause();
        home.findViewById(R.id.fragment_cuisines_ivClose).performClick();
        Screens.pullToRefresh(home.findViewById(R.id.fragment_cuisines_srl));
        assertEquals("Cuisines resting", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private void assertSentHomeExpired() {
        // Takes the next started activity off the queue, so the second check sees only the
        // refresh's start.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isTokenExpired", false));
    }

    private TabLayout tabs() {
        return home.findViewById(R.id.activity_home_tblMenu);
    }

    /**
     * Sets the text and fires the search action, as the keyboard's search key would, then lets the
     * answer arrive.
     */
    private void search(String words) {
        EditText field = home.findViewById(R.id.fragment_cuisines_etSearch);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle();
    }

    private int rows(int list) {
        return ((ListView) home.findViewById(list)).getAdapter().getCount();
    }

    private String row(int list, int position) {
        Object item = ((ListView) home.findViewById(list)).getAdapter().getItem(position);
        // The adapter's item type decides whether the restaurant name or the cuisine title is
        // read.
        return item instanceof RestaurantLists ? ((RestaurantLists) item).getRestaurantName()
                : ((CuisinesList) item).getTitle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
