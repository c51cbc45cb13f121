/*
 * Tests the restaurant menu screen and holds the helpers the other restaurant tests import. The
 * helpers log in to a listed home screen, open a restaurant from it, build a menu from an intent,
 * wait for server answers and read a text view. Each helper waits until the screen shows what it
 * needs, because answers arrive only as the looper is settled. The tests check the header, the
 * tabbed item list and the section popup that scrolls it, plus sharing and back. Further tests
 * cover a server error, an ended session and a gateway error page.
 */
package com.bratalor.orderingapp.home.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.RestaurantLists;
import com.bratalor.orderingapp.user.LoginActivity;
import com.bratalor.orderingapp.util.PrefKeys;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * A fixed small xxhdpi screen, 3 px per dp, keeps pixel positions such as the Sides header's top
 * repeatable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h360dp-xxhdpi")
public class RestaurantDetailActivityTest {

    /** Dana logs in; the home screen has listed her area's restaurants. */
    static HomeActivity home() {
        LoginActivity login = Screens.logIn("+1", "5550100", "secret1");
        // Waits for the login to start its next screen, builds home from that intent, then waits
        // until the list has more than one row.
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView list = home.findViewById(R.id.lmlvRestaurant);
        until(() -> list.getAdapter().getCount() > 1);
        return home;
    }

    /** Taps the restaurant at this row of the home list (1 Pizza Corner, 2 Burger Barn, 3 Sweet Spot). */
    static RestaurantDetailActivity openMenu(HomeActivity home, int row) {
        ((ListView) home.findViewById(R.id.lmlvRestaurant)).performItemClick(null, row, row);
        return show(shadowOf(home).getNextStartedActivity());
    }

    static RestaurantDetailActivity show(Intent intent) {
        RestaurantDetailActivity menu = Robolectric.buildActivity(RestaurantDetailActivity.class, intent).setup().get();
        // Loading counts as done once the progress bar is no longer visible.
        until(() -> menu.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
        return menu;
    }

    /** Lets server answers arrive until the screen shows what is awaited (a busy machine can be slow). */
    static void until(BooleanSupplier done) {
        // At most 30 settle rounds, stopping early once done is true, then one more so work set
        // off by the awaited change also runs. It never fails by itself, so callers assert
        // afterwards.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            Screens.settle();
        }
        Screens.settle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String row(RecyclerView list, int position, int id) {
        // findViewByPosition returns only laid-out rows, so the position must be on screen.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void menuShowsTheRestaurantAndScrollsToAChosenSection() {
        RestaurantDetailActivity menu = openMenu(home(), 1);
        assertEquals("Pizza Corner", text(menu, R.id.restaurant_detail_tvRestaurantTitle));
        assertEquals("Pizza • Desserts", text(menu, R.id.restaurant_detail_tvTags));
        assertEquals("20 - 35 min", text(menu, R.id.restaurant_detail_tvDeliverayTime));
        assertEquals("09:00 AM - 11:00 PM", text(menu, R.id.restaurant_detail_tvRestaurantTime));
        assertEquals("Minimum order 20 $ | Delivery charges 5 $", text(menu, R.id.restaurant_detail_tvMinOrder));
        TabLayout tabs = menu.findViewById(R.id.tabRestaurantMenu);
        assertEquals(2, tabs.getTabCount());
        assertEquals("All day", tabs.getTabAt(0).getText());
        assertEquals("Desserts", tabs.getTabAt(1).getText());
        RecyclerView rows = ((ViewPager) menu.findViewById(R.id.pagerOrderType)).findViewById(R.id.rlvOrderType);
        // Row 0 is a section header, so the first item sits at position 1; the small white toolbar
        // stays hidden while the header is expanded.
        assertEquals("Margherita", row(rows, 1, R.id.tvItemName));
        assertEquals(View.GONE, menu.findViewById(R.id.tbWhite).getVisibility());

        // The menu icon opens the section popup, whose rows are bound after the settle; Sides is
        // at position 1 with 2 items.
        menu.findViewById(R.id.ivMenu).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView sections = popup.findViewById(R.id.rlvSectionType);
        Screens.settle();
        assertEquals("Sides", row(sections, 1, R.id.tvName));
        assertEquals("2", row(sections, 1, R.id.tvCount));
        View sides = sections.getLayoutManager().findViewByPosition(1);
        // A down and an up 50 ms apart, 5 px inside the row's top-left, reach the section through
        // the list's touch dispatch as a finger would, not through performClick.
        long t = SystemClock.uptimeMillis();
        sections.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sides.getTop() + 5, 0));
        sections.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, sides.getTop() + 5, 0));
        Screens.pause();
        // Choosing a section closes the popup and scrolls the item list.
        assertFalse(popup.isShowing());
        // The Sides header sits below the status bar, the toolbar and 55dp (24 + 56 + 55 dp at 3x),
        // its items in rank order; the collapsed header shows the small toolbar.
        assertEquals(405, rows.getLayoutManager().findViewByPosition(3).getTop());
        assertEquals("Chicken wings", row(rows, 4, R.id.tvItemName));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tbWhite).getVisibility());
        assertEquals("Pizza Corner", text(menu, R.id.tvRestaurantTitle));

        menu.findViewById(R.id.ivPinkShare).performClick();
        // Share starts a chooser; the wrapped text holds a code line, then the store link.
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("DANA10\nhttps://play.google.com/store/apps/details?id=com.bratalor.orderingapp",
                share.getStringExtra(Intent.EXTRA_TEXT));
        menu.findViewById(R.id.ivPinkBack).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void serverErrorShowsItsMessageAndAnEndedSessionGoesHome() {
        // A local server handle lets this test expire the token.
        StubServer server = TestServer.start();
        home();
        // An intent carrying only an id the server does not know gets the server's message in a
        // dialog.
        Intent unknown = new Intent().putExtra(PrefKeys.restaurant,
                new Gson().fromJson("{\"restaurantId\":\"r9\"}", RestaurantLists.class));
        show(unknown);
        assertEquals("This restaurant does not exist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // With the token expired on the server, the menu sends the user home flagged
        // isTokenExpired, the flag that makes home refresh the token.
        server.expireToken(BratalorApplication.getInstance().getPreferences().getString("token", ""));
        RestaurantDetailActivity menu = show(new Intent().putExtra(PrefKeys.restaurant,
                new Gson().fromJson("{\"restaurantId\":\"r1\"}", RestaurantLists.class)));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isTokenExpired", false));
    }

    @Test
    public void aGatewayErrorPageLeavesTheMenuOpen() {
        StubServer server = TestServer.start();
        home();
        // An HTML page and an empty body are both tried, each on a fresh menu.
        for (String page : new String[] {"<html>Bad gateway</html>", ""}) {
            server.fail("restaurantsDetail", 502, page);
            RestaurantDetailActivity menu = show(new Intent().putExtra(PrefKeys.restaurant,
                    new Gson().fromJson("{\"restaurantId\":\"r1\"}", RestaurantLists.class)));
            assertFalse(menu.isFinishing());
        }
    }
}
