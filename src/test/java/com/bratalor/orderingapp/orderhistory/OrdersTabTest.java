/*
 * Drives the home screen's Orders tab and the past orders screen in Robolectric against a test
 * server started fresh before each test, logging in through the real login screen and reading rows
 * back as pipe-joined visible text. Each test calls logIn, which leaves the Orders tab selected
 * and the looper settled, then clicks receipt and menu links and checks the dialog text or the
 * next started intent through the assertion helpers. Token expiry is set on the server using the
 * token the app saved in its preferences, so the next refresh must send the user back home flagged
 * as expired.
 */
package com.bratalor.orderingapp.orderhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.account.help.HelpActivity;
import com.bratalor.orderingapp.account.help.PastOrdersActivity;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivity;
import com.bratalor.orderingapp.model.RestaurantLists;
import com.bratalor.orderingapp.util.PrefKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The Orders tab of the home screen and the past orders screen, after logging in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTabTest {
    /**
     * Replaced before every test; tests use it to force failures on named calls and to expire
     * tokens.
     */
    private StubServer server;

    @Before
    public void startServer() {
        server = TestServer.start();
    }

    @Test
    public void recentOrdersShowTheirReceiptAndOpenTheMenu() {
        // This account already has an order, so row 0 of the recent list is filled once logIn has
        // settled the tab.
        HomeActivity home = logIn("5550100", "secret1");
        ListView orders = home.findViewById(R.id.lmlvRecentOrder);
        View row = orders.getChildAt(0);
        // Only visible TextViews appear, in layout order, so each line item reads as quantity then
        // name and hidden fields of the row leave no trace.
        assertEquals("Burger Barn|Order placed|Open at 11:00 - 22:00|Order ID 1002|2024-05-20 19:05|1|Classic burger"
                + "|2|Cola|Total 39$|View receipt|View menu|", texts(row));
        row.findViewById(R.id.tvViewReceipt).performClick();
        // The receipt adds up: 25 + 8 = 33 subtotal, plus 6 delivery gives 39, matching the row's
        // total; closeReceipt also checks the dialog went away before the next click.
        assertEquals("1|Classic burger|25$|Medium (0$ x 1)|2|Cola|8$|Subtotal|33$|Delivery charges|6$|Total|39$|Close|",
                closeReceipt());
        row.findViewById(R.id.tvViewMenu).performClick();
        // The menu link must hand the order's restaurant, r2, to the restaurant screen as a
        // parcelable extra.
        assertMenuOpens(home, "r2");
    }

    @Test
    public void recentOrdersEmptyThenRefreshedThenExpired() throws IOException {
        HomeActivity home = logIn("5550101", "secret2");
        // This account starts with no orders, so the list's empty view is what shows.
        assertEquals(View.VISIBLE, home.findViewById(android.R.id.empty).getVisibility());
        Map<String, String> order = new HashMap<>();
        order.put("branchId", "r2");
        order.put("areaId", "a3");
        order.put("items", "[{\"itemsId\":\"i10\",\"quantity\":\"1\"}]");
        // The order goes through the app's own API client so it carries the saved login token;
        // 1000 is the success code.
        assertEquals(1000, RetrofitClient.getApiService(home).placeOrder(order).execute().body().getSuccess().getCode());
        // The list does not reload by itself; only the pull to refresh brings in the new order and
        // hides the empty view.
        Screens.pullToRefresh(home.findViewById(R.id.fragment_recent_order_srl));
        assertEquals(View.GONE, home.findViewById(android.R.id.empty).getVisibility());
        assertTrue(texts(((ListView) home.findViewById(R.id.lmlvRecentOrder)).getChildAt(0)).startsWith("Burger Barn|"));

        // Expires on the server the exact token saved at login, so the next request made with it
        // is refused.
        server.expireToken(BratalorApplication.getInstance().getPreferences().getString("token", ""));
        Screens.pullToRefresh(home.findViewById(R.id.fragment_recent_order_srl));
        assertSentHomeExpired(home);
    }

    @Test
    public void gatewayErrorPagesAndNoNetworkLeaveTheRecentOrdersShown() {
        HomeActivity home = logIn("5550100", "secret1");
        SwipeRefreshLayout refresh = home.findViewById(R.id.fragment_recent_order_srl);
        // Both an HTML gateway page and an empty body with status 502 must leave the previously
        // loaded row in place rather than clearing the list.
        for (String page : new String[] {"<html>Bad gateway</html>", ""}) {
            server.fail("orderList", 502, page);
            Screens.pullToRefresh(refresh);
            assertTrue(texts(((ListView) home.findViewById(R.id.lmlvRecentOrder)).getChildAt(0)).startsWith("Burger Barn|"));
        }
        // A 200 answer holding an error object counts as a refusal, and its message is shown in an
        // alert.
        server.fail("orderList", 200, "{\"error\":{\"code\":1001,\"message\":\"Orders are resting\"}}");
        Screens.pullToRefresh(refresh);
        assertEquals("Orders are resting", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Screens.offline();
        // The finally cancels the no-internet prompt even if the assertion fails, so it cannot
        // linger into later tests.
        try {
            Screens.pullToRefresh(refresh);
            // Offline, the refresh indicator must be stopped rather than left spinning.
            assertFalse(refresh.isRefreshing());
        } finally {
            Screens.cancelNoInternetPrompt();
        }
    }

    @Test
    public void pastOrdersOpenFromTheOrdersTabAndHelpWithReceiptMenuAndRefresh() {
        HomeActivity home = logIn("5550100", "secret1");
        // This broadcast both switches the home screen to tab 2 and starts the past orders screen,
        // as the next assertions check.
        home.sendBroadcast(new Intent("com.bratalor.ChangeTab"));
        Screens.settle();
        assertEquals(2, ((TabLayout) home.findViewById(R.id.activity_home_tblMenu)).getSelectedTabPosition());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PastOrdersActivity.class.getName(), started.getComponent().getClassName());
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        Screens.pause();
        help.findViewById(R.id.llPastOrder).performClick();
        // The help screen's past orders entry must start the same component the broadcast did.
        assertEquals(started.getComponent(), shadowOf(help).getNextStartedActivity().getComponent());

        // Built from the intent home started, so it opens with exactly what the app would pass.
        PastOrdersActivity past = Robolectric.buildActivity(PastOrdersActivity.class, started).setup().get();
        Screens.settle();
        View row = ((ListView) past.findViewById(R.id.lmlvPastOrder)).getChildAt(0);
        assertEquals("Pizza Corner|Open at 09:00 - 23:00|2024-05-01 12:30|2|Margherita|1|Garlic bread|Total 76$"
                + "|View receipt|View menu|", texts(row));
        row.findViewById(R.id.llViewReceipt).performClick();
        // 70 + 8 = 78 subtotal; plus 5 delivery and minus 7 discount gives the 76 total shown on
        // the row.
        assertEquals("2|Margherita|70$|Large (5$)|1|Garlic bread|8$|Subtotal|78$|Delivery charges|5$|Discount|-7$"
                + "|Total|76$|Close|", closeReceipt());
        row.findViewById(R.id.tvViewMenu).performClick();
        assertMenuOpens(past, "r1");

        server.expireToken(BratalorApplication.getInstance().getPreferences().getString("token", ""));
        Screens.pullToRefresh(past.findViewById(R.id.activity_past_order_srl));
        // The past orders screen reacts to the refused refresh the same way the home screen does.
        assertSentHomeExpired(past);
    }

    /** Logs in, opens the home screen as the login screen does and selects the Orders tab. */
    private static HomeActivity logIn(String phone, String password) {
        // The login screen picks its next screen from the server's answer, so the started intent
        // is not always home.
        Intent started = shadowOf(Screens.logIn("+1", phone, password)).getNextStartedActivity();
        if (!started.getComponent().getClassName().equals(HomeActivity.class.getName())) {
            // Milo's moved account goes through account edit and phone check first (their own tests).
            BratalorApplication.getInstance().getPreferences().putBoolean("isLogin", true);
            // Sets the logged-in flag by hand and opens home with an empty intent instead of
            // walking through the other screens.
            started = new Intent();
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        Screens.settle();
        ((TabLayout) home.findViewById(R.id.activity_home_tblMenu)).getTabAt(2).select();
        Screens.settle();
        return home;
    }

    private static String closeReceipt() {
        // Takes the most recent dialog, so it must be called right after the click that opened the
        // receipt.
        Dialog receipt = ShadowDialog.getLatestDialog();
        // Reads the dialog's whole window so its rows, totals and Close button all appear in the
        // string.
        String shown = texts(receipt.getWindow().getDecorView());
        receipt.findViewById(R.id.tvClose).performClick();
        assertFalse(receipt.isShowing());
        return shown;
    }

    private static void assertMenuOpens(Activity from, String restaurantId) {
        // Pops the next started intent, so each call checks one launch, in the order they
        // happened.
        Intent menu = shadowOf(from).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(restaurantId, ((RestaurantLists) menu.getParcelableExtra(PrefKeys.restaurant)).getRestaurantId());
    }

    private static void assertSentHomeExpired(Activity from) {
        // A refused token must restart home with isTokenExpired set to true; a missing extra reads
        // as false and fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isTokenExpired", false));
    }

    /** The visible texts of a view and its children, in order, each followed by "|". */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Visibility is checked only on TextViews, so a visible TextView inside a gone layout is
        // still listed; gone and invisible TextViews add nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        // The loop rechecks instanceof every pass, so a plain view visits no children; recursion
        // is depth first, giving, for example, "Total|39$|" for a layout holding those two visible
        // labels.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
