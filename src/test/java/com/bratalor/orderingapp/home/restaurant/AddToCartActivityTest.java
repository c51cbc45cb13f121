/*
 * Exercises the item screen that builds a cart line. It covers required answers, min and max
 * limits on answer counts, quantity and note, the closed-restaurant notice, sharing, and the
 * prompt when the cart holds another restaurant's items. Most tests get there as a user would,
 * logging in and opening a menu through RestaurantDetailActivityTest's helpers and then tapping a
 * row. One helper instead builds the item from JSON so a test can choose the question shapes
 * itself. Results reach the menu only through receiveResult calls made by the test, because
 * separately built Robolectric activities do not pass results to each other.
 */
package com.bratalor.orderingapp.home.restaurant;

import static com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivityTest.home;
import static com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivityTest.openMenu;
import static com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.account.MyAccountActivity;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.Items;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddToCartActivityTest {

    /** Taps the item at this row of the menu's first page (headers count as rows). */
    static AddToCartActivity openItem(RestaurantDetailActivity menu, int row) {
        // Scrolling first makes the RecyclerView bind a holder at that position;
        // findViewHolderForAdapterPosition returns null for rows not laid out, and the click would
        // then throw.
        RecyclerView rows = ((ViewPager) menu.findViewById(R.id.pagerOrderType)).findViewById(R.id.rlvOrderType);
        rows.scrollToPosition(row);
        Screens.pause();
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Built from the intent the menu started, so the item screen gets exactly the extras a
        // real tap passes.
        AddToCartActivity item = Robolectric.buildActivity(AddToCartActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Screens.pause();
        return item;
    }

    /** Adds the item at this row with these answer rows tapped, and hands the result to the menu. */
    static void add(RestaurantDetailActivity menu, int row, int... answers) {
        // Answers are clicked by view id in the given order, repeats included, before the add
        // button. The menu then receives the item's result code against the item's own intent as
        // the request.
        AddToCartActivity item = openItem(menu, row);
        for (int answer : answers) {
            item.findViewById(answer).performClick();
        }
        item.findViewById(R.id.llAddToCart).performClick();
        shadowOf(menu).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), null);
    }

    /** Opens an item of an open restaurant with questions of these types, each with one answer at 1. */
    private static AddToCartActivity openItem(String... questionTypes) {
        // One question per argument, with id q9 plus its index and a single answer a9 plus its
        // index priced 1, so two types give q90/a90 and q91/a91. Each argument goes inside
        // question_type's braces, so it must be JSON members such as "type":"single".
        StringBuilder json = new StringBuilder("{\"itemsId\":\"i90\",\"name\":\"Combo\",\"price\":\"10\",\"questions\":[");
        for (int i = 0; i < questionTypes.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"questionsId\":\"q9").append(i).append("\",\"question_type\":{")
                    .append(questionTypes[i]).append("},\"answers\":[{\"answersId\":\"a9").append(i).append("\",\"price\":\"1\"}]}");
        }
        // The extras travel as a Bundle nested under the extra_orders key, with restaurant r1 and
        // status open, unlike the closed restaurant in the test below.
        Bundle extras = new Bundle();
        extras.putParcelable(string(R.string.extra_order_item), new Gson().fromJson(json + "]}", Items.class));
        extras.putString(string(R.string.extra_restaurant_id), "r1");
        extras.putString(string(R.string.extra_restaurant_status), "open");
        AddToCartActivity item = Robolectric.buildActivity(AddToCartActivity.class,
                new Intent().putExtra(string(R.string.extra_orders), extras)).setup().get();
        Screens.pause();
        return item;
    }

    private static String string(int id) {
        // Resolves the app's own key strings so the extras use the keys the activity reads.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String qty(View row) {
        // The row's quantity text, which the asserts show zero-padded to two digits.
        return ((TextView) row.findViewById(R.id.tvQty)).getText().toString();
    }

    @Test
    public void answeredItemGoesIntoTheCartWithItsCountAndNote() {
        RestaurantDetailActivity menu = openMenu(home(), 1);
        AddToCartActivity item = openItem(menu, 1);
        // The base price is 30$. Answer 101 makes one item 35$ (the cart later lists Large (5$) at
        // 35$), and the plus makes two, so 2 × 35 = 70$ and the button counts 2.
        assertEquals("30$", text(item, R.id.tvPrice));
        item.findViewById(R.id.llAddToCart).performClick();
        // The required size is unanswered: its header turns red and nothing is added.
        assertEquals(0xFFEF9A9A, ((ColorDrawable) item.findViewById(5001).getBackground()).getColor());
        assertFalse(item.isFinishing());
        item.findViewById(101).performClick();
        item.findViewById(R.id.ivPlus).performClick();
        Screens.pause();
        assertEquals("70$", text(item, R.id.tvPrice));
        assertEquals("Add 2 to cart", text(item, R.id.tvAddToCart));
        ((EditText) item.findViewById(R.id.edtNote)).setText(" no basil ");
        item.findViewById(R.id.llAddToCart).performClick();
        assertTrue(item.isFinishing());
        List<Items> cart = BratalorApplication.getInstance().getItems();
        assertEquals("2", cart.get(0).getItemCount());
        assertEquals("no basil", cart.get(0).getExtraNote());
        // The menu shows the checkout bar and count only once it receives the item's result.
        shadowOf(menu).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), null);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rlCheckout).getVisibility());
        assertEquals("2", text(menu, R.id.tvItemCount));
    }

    @Test
    public void advanceAnswersStayWithinMaxRepeatAndMax() {
        AddToCartActivity wings = openItem(openMenu(home(), 1), 4);
        View ranch = wings.findViewById(100), chili = wings.findViewById(101);
        // Taps alternate ranch and chili three times each. Ranch 1, chili 1 and ranch 2 reach the
        // question's total of 3, after which no tap counts, leaving 02, 01 and 3 / 3.
        for (int i = 0; i < 3; i++) {
            ranch.findViewById(R.id.ivPlus).performClick();
            chili.findViewById(R.id.ivPlus).performClick();
        }
        Screens.pause();
        assertEquals("02", qty(ranch));
        assertEquals("01", qty(chili));
        assertEquals("3 / 3", text(wings, 5001));
        assertEquals("23$", text(wings, R.id.tvPrice));
        // Taking one ranch off frees a slot so chili reaches 2; the price moves from 23$ to 25$,
        // so a chili costs 2$ more than a ranch.
        ranch.findViewById(R.id.ivMinus).performClick();
        chili.findViewById(R.id.ivPlus).performClick();
        Screens.pause();
        assertEquals("02", qty(chili));
        assertEquals("25$", text(wings, R.id.tvPrice));
    }

    @Test
    public void aSingleQuestionWithoutARequiredFlagIsOptionalAndSharingSendsText() {
        AddToCartActivity item = openItem("\"type\":\"single\"");
        // Share starts a chooser; the wrapped intent under EXTRA_INTENT is plain text.
        item.findViewById(R.id.ivShare).performClick();
        assertEquals("text/plain", ((Intent) shadowOf(item).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The single question was never answered, yet the add goes through because no required
        // flag was set.
        item.findViewById(R.id.llAddToCart).performClick();
        assertTrue(item.isFinishing());
    }

    @Test
    public void eachAdvanceQuestionMustReachItsMinimum() {
        // The first question needs at least one answer and the second none: the first add is
        // refused, and one plus tap under view 100 is enough to let it through.
        AddToCartActivity item = openItem("\"type\":\"advance\",\"min\":\"1\",\"max\":\"2\"",
                "\"type\":\"advance\",\"min\":\"0\",\"max\":\"2\"");
        item.findViewById(R.id.llAddToCart).performClick();
        assertFalse(item.isFinishing());
        item.findViewById(100).findViewById(R.id.ivPlus).performClick();
        item.findViewById(R.id.llAddToCart).performClick();
        assertTrue(item.isFinishing());
    }

    @Test
    public void closedRestaurantShowsItsNoticeInsteadOfTheButton() {
        // Row 3 is Sweet Spot, whose items show the closed notice instead of the add button.
        AddToCartActivity item = openItem(openMenu(home(), 3), 1);
        assertEquals(View.VISIBLE, item.findViewById(R.id.llRestaurantClose).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.llAddToCart).getVisibility());
    }

    @Test
    public void itemFromAnotherRestaurantAsksToClearTheCart() {
        // Garlic bread from Pizza Corner fills the cart first. Each pass then opens a Burger Barn
        // item and answers the clear-cart prompt. Negative keeps the old line and positive swaps
        // it for the Cheeseburger, so one line and restaurant r2 remain.
        HomeActivity home = home();
        add(openMenu(home, 1), 5);
        RestaurantDetailActivity burgers = openMenu(home, 2);
        List<Items> cart = BratalorApplication.getInstance().getItems();
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            AddToCartActivity item = openItem(burgers, 2);
            item.findViewById(R.id.llAddToCart).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            Screens.settle();
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE ? "Garlic bread" : "Cheeseburger", cart.get(0).getName());
        }
        assertEquals(1, cart.size());
        assertEquals("r2", BratalorApplication.getInstance().getCartRestaurantId());

        // After signing out and logging in again, another restaurant's item goes in without the question.
        MyAccountActivity account = Robolectric.setupActivity(MyAccountActivity.class);
        Screens.pause();
        account.findViewById(R.id.tvSignOut).performClick();
        Screens.settle();
        add(openMenu(home(), 1), 5);
        assertEquals("Garlic bread", cart.get(0).getName());
        assertEquals("r1", BratalorApplication.getInstance().getCartRestaurantId());
    }
}
