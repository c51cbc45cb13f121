/*
 * Covers the promo code screen opened from the cart: the empty-input check, the server's answer
 * for an unknown code, and the hand-back of a valid code that the cart then prices in. Each test
 * builds a cart with the shared helpers (login and menu from RestaurantDetailActivityTest, add,
 * openCart). It then starts PromocodeActivity from the intent the cart's promo link started. The
 * gateway test starts its own stub server so it can make the cart calculation answer with an error
 * page.
 */
package com.bratalor.orderingapp.home.restaurant;

import static com.bratalor.orderingapp.home.restaurant.AddToCartActivityTest.add;
import static com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivityTest.home;
import static com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivityTest.openMenu;
import static com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivityTest.text;
import static com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivityTest.until;
import static com.bratalor.orderingapp.home.restaurant.YourCartActivityTest.openCart;
import static com.bratalor.orderingapp.home.restaurant.YourCartActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PromocodeActivityTest {

    /**
     * Type, pause, then tap, so the apply click sees the new text; the settle lets the server's
     * answer be processed before the caller checks.
     */
    private static void apply(PromocodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.etPromoCode)).setText(code);
        Screens.pause();
        screen.findViewById(R.id.tvApply).performClick();
        Screens.settle();
    }

    @Test
    public void validCodeReturnsToTheCartWhichShowsTheDiscount() {
        RestaurantDetailActivity menu = openMenu(home(), 1);
        add(menu, 1, 101);
        YourCartActivity cart = openCart(menu);
        cart.findViewById(R.id.tvAddPromoCode).performClick();
        // Kept as the request so the result can later be handed back to the cart against it.
        Intent request = shadowOf(cart).getNextStartedActivity();
        PromocodeActivity promo = Robolectric.buildActivity(PromocodeActivity.class, request).setup().get();

        // An empty code is caught on the screen itself and shown as the field's error, with no
        // dialog.
        apply(promo, "");
        assertEquals("Enter a promo code", ((EditText) promo.findViewById(R.id.etPromoCode)).getError());
        apply(promo, "NOPE");
        // The unknown code's message comes in a dialog raised once the server answers, so the test
        // waits for it; the screen stays open.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This promo code does not exist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(promo.isFinishing());

        apply(promo, "WELCOME10");
        // A valid code finishes the screen, and its result code and intent are delivered to the
        // cart by hand.
        until(promo::isFinishing);
        shadowOf(cart).receiveResult(request, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
        until(() -> text(cart, R.id.tvAddPromoCode).equals("WELCOME10: 10% off your order"));
        // The total is 35 + 5 − 3 − 3 = 34: the Margherita with answer 101, delivery, the discount
        // and the code's amount.
        assertEquals("Delivery charges|5$|Discount|-3$|WELCOME10|3$|", texts(cart.findViewById(R.id.llTaxContainer)));
        assertEquals("34$", text(cart, R.id.tvTotal));
    }

    /** A gateway's error page leaves the code screen open instead of crashing it. */
    @Test
    public void aGatewayErrorPageLeavesTheCodeScreenOpen() {
        StubServer server = TestServer.start();
        RestaurantDetailActivity menu = openMenu(home(), 1);
        add(menu, 1, 101);
        YourCartActivity cart = openCart(menu);
        cart.findViewById(R.id.tvAddPromoCode).performClick();
        PromocodeActivity promo = Robolectric.buildActivity(PromocodeActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        // Set only after the screen is up, so the apply request is the one that gets the error
        // page.
        server.fail("cartCalculation", 502, "<html>Bad gateway</html>");
        apply(promo, "WELCOME10");
        assertFalse(promo.isFinishing());
    }
}
