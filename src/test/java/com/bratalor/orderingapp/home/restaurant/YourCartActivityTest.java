/*
 * Tests the cart screen: server-calculated lines and totals, removing lines, clearing the cart,
 * the delivery details, placing an order, and the errors each step can get. Carts are filled
 * through the shared helpers; openCart taps the menu's checkout bar and waits until a total is
 * shown. texts flattens a layout into one string so a whole section is compared at once. Tests
 * that need failures or the parameters sent start their own stub server, and the cart's contents
 * are read back from the application's item list.
 */
package com.bratalor.orderingapp.home.restaurant;

import static com.bratalor.orderingapp.home.restaurant.AddToCartActivityTest.add;
import static com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivityTest.home;
import static com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivityTest.openMenu;
import static com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivityTest.text;
import static com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.home.HomeActivity;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YourCartActivityTest {

    static YourCartActivity openCart(RestaurantDetailActivity menu) {
        // Pause so the checkout bar is ready before the tap, then wait until the total text is not
        // empty, meaning the calculation has been shown.
        Screens.pause();
        menu.findViewById(R.id.rlCheckout).performClick();
        YourCartActivity cart = Robolectric.buildActivity(YourCartActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        until(() -> text(cart, R.id.tvTotal).length() > 0);
        Screens.pause();
        return cart;
    }

    /** The texts of a view's text views, in order, each followed by "|". */
    static String texts(View view) {
        // Depth first: an EditText is a TextView and counts too, and views that are neither add
        // nothing. A group holding TextViews 1 and Margherita gives 1|Margherita|.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static AlertDialog dialog() {
        // Dialogs appear after server answers, so this waits first; it returns null if none came.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void cartShowsTheServerTotalsAndRemovingLinesRecalculates() {
        HomeActivity home = home();
        // The stored landmark is what the cart's landmark field shows.
        BratalorApplication.getInstance().getPreferences().putString("delivery_landmark", "Blue tower");
        RestaurantDetailActivity menu = openMenu(home, 1);
        add(menu, 1, 101);
        add(menu, 2, 101, 102, 101);
        YourCartActivity cart = openCart(menu);
        assertEquals("1|Margherita|Large (5$)|35$|1|Pepperoni|Extra cheese (3$)|38$|", texts(cart.findViewById(R.id.llContainer)));
        // Subtotal 35 + 38 = 73; total 73 + 5 − 7 = 71.
        assertEquals("Delivery charges|5$|Discount|-7$|", texts(cart.findViewById(R.id.llTaxContainer)));
        assertEquals("73$", text(cart, R.id.tvSubTotal));
        assertEquals("71$", text(cart, R.id.tvTotal));
        assertEquals("Pizza Corner|20 - 35 min|Old Town|Rivertown|Blue tower", text(cart, R.id.tvTitle) + "|"
                + text(cart, R.id.tvDeliveryTime) + "|" + text(cart, R.id.tvAreaName) + "|" + text(cart, R.id.tvCity)
                + "|" + text(cart, R.id.edtLandmark));
        ((SupportMapFragment) cart.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(
                map -> assertEquals(15f, map.getCameraPosition().zoom, 0f));
        Screens.settle();

        ((ViewGroup) cart.findViewById(R.id.llContainer)).getChildAt(0).findViewById(R.id.ivCancel).performClick();
        until(() -> text(cart, R.id.tvSubTotal).equals("38$"));
        assertEquals("1|Pepperoni|Extra cheese (3$)|38$|", texts(cart.findViewById(R.id.llContainer)));
        ((ViewGroup) cart.findViewById(R.id.llContainer)).getChildAt(0).findViewById(R.id.ivCancel).performClick();
        assertTrue(cart.isFinishing());
        assertEquals(0, BratalorApplication.getInstance().getItems().size());
    }

    private static void remove(YourCartActivity cart, int row) {
        ((ViewGroup) cart.findViewById(R.id.llContainer)).getChildAt(row).findViewById(R.id.ivCancel).performClick();
    }

    @Test
    public void removingLinesKeepsTheTypedTextAndRemovesTheTappedLineAfterAFailedRecalculation() {
        StubServer server = TestServer.start();
        RestaurantDetailActivity menu = openMenu(home(), 1);
        add(menu, 1, 101);
        add(menu, 2, 101);
        add(menu, 5);
        YourCartActivity cart = openCart(menu);
        ((EditText) cart.findViewById(R.id.edtLandmark)).setText("Red door");
        ((EditText) cart.findViewById(R.id.edtNote)).setText("Ring twice");
        remove(cart, 0);
        until(() -> text(cart, R.id.tvSubTotal).equals("46$"));
        assertEquals("Red door|Ring twice", text(cart, R.id.edtLandmark) + "|" + text(cart, R.id.edtNote));

        // With the calculation failing, the tapped line is still removed from the shared list,
        // leaving Garlic bread first.
        server.fail("cartCalculation", 0, "");
        remove(cart, 0);
        Screens.settle();
        assertEquals("Garlic bread", BratalorApplication.getInstance().getItems().get(0).getName());
        remove(cart, 0);
        assertTrue(cart.isFinishing());
        assertEquals(0, BratalorApplication.getInstance().getItems().size());
    }

    @Test
    public void gatewayErrorPagesLeaveTheCartAsItIs() {
        StubServer server = TestServer.start();
        RestaurantDetailActivity menu = openMenu(home(), 1);
        add(menu, 1, 101);
        // Both the calculation and order placement answer with gateway pages. The cart is built
        // directly with one settle, not through openCart, because no total is awaited.
        server.fail("cartCalculation", 502, "<html>Bad gateway</html>");
        server.fail("placeOrder", 502, "");
        Screens.pause();
        menu.findViewById(R.id.rlCheckout).performClick();
        YourCartActivity cart = Robolectric.buildActivity(YourCartActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Screens.settle();
        cart.findViewById(R.id.tvPlaceOrder).performClick();
        Screens.settle();
        // The cart stays open and keeps its single line.
        assertFalse(cart.isFinishing());
        assertEquals(1, BratalorApplication.getInstance().getItems().size());
    }

    @Test
    public void clearCartAsksThenEmptiesIt() {
        RestaurantDetailActivity menu = openMenu(home(), 1);
        add(menu, 5);
        YourCartActivity cart = openCart(menu);
        cart.findViewById(R.id.tvClearCart).performClick();
        AlertDialog ask = dialog();
        assertEquals("Do you want to clear your cart?", shadowOf(ask).getMessage());
        // Confirming the prompt empties the shared list and closes the cart.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(cart.isFinishing());
        assertEquals(0, BratalorApplication.getInstance().getItems().size());
    }

    @Test
    public void placedOrderIsStoredAndListedUnderOrders() {
        StubServer server = TestServer.start();
        HomeActivity home = home();
        RestaurantDetailActivity menu = openMenu(home, 1);
        add(menu, 1, 101);
        YourCartActivity cart = openCart(menu);
        ((EditText) cart.findViewById(R.id.edtLandmark)).setText("Red door");
        ((EditText) cart.findViewById(R.id.edtExtraNote)).setText("Ring twice");
        cart.findViewById(R.id.tvPlaceOrder).performClick();
        AlertDialog thanks = dialog();
        assertEquals("Your order has been successfully placed", shadowOf(thanks).getMessage());
        // The stub server's last placeOrder parameters carry branch r1, area a1, city c1 and the
        // two typed fields.
        Map<String, String> sent = server.lastParams("placeOrder");
        assertEquals("r1 a1 c1 Red door Ring twice", sent.get("branchId") + " " + sent.get("areaId") + " "
                + sent.get("cityId") + " " + sent.get("landmark") + " " + sent.get("additionalInfo"));

        // The results pass by hand from cart to menu, which finishes, then from menu to home.
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        shadowOf(menu).receiveResult(cart.getIntent(), shadowOf(cart).getResultCode(), null);
        assertTrue(menu.isFinishing());
        shadowOf(home).receiveResult(menu.getIntent(), shadowOf(menu).getResultCode(), null);
        Screens.settle();
        // Home switches to tab 2, the orders tab in HomeActivityTest's tab order.
        assertEquals(2, ((TabLayout) home.findViewById(R.id.activity_home_tblMenu)).getSelectedTabPosition());
        ListView orders = home.findViewById(R.id.lmlvRecentOrder);
        until(() -> orders.getAdapter().getCount() > 1);
        String newest = texts(orders.getAdapter().getView(0, null, orders));
        // The newest order's total 37$ is 35 + 5 − 3.
        assertTrue(newest, newest.startsWith("Pizza Corner|Order placed|Open at 09:00 - 23:00|Order ID 1003|"));
        assertTrue(newest, newest.endsWith("|1|Margherita|Total 37$|View receipt|View menu|"));
    }

    @Test
    public void placeOrderErrorShowsTheServerMessage() {
        RestaurantDetailActivity menu = openMenu(home(), 1);
        // Garlic bread alone is under the menu's 20 $ minimum, so the server refuses the order,
        // its message is shown and the cart keeps its line.
        add(menu, 5);
        YourCartActivity cart = openCart(menu);
        cart.findViewById(R.id.tvPlaceOrder).performClick();
        assertEquals("The minimum order is 20", shadowOf(dialog()).getMessage());
        assertEquals(1, BratalorApplication.getInstance().getItems().size());
    }
}
