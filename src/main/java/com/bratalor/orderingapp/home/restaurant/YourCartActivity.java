/*
 * Shows the shared cart, gets its totals from the server and submits it as an order. setupViews
 * wires the views and calls loadCartFromPrefs, which reads the delivery location and notes from
 * preferences and sends the cart, serialized by buildCartJson, to calculateTotal. A successful
 * reply draws the summary, the item rows and the fee rows. Removing a row, or coming back from the
 * promo screen with a code, repeats that request with the current cart and promoCode. placeOrder
 * posts the same JSON with location and note fields, and on success empties the shared cart.
 */
package com.bratalor.orderingapp.home.restaurant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.Answers;
import com.bratalor.orderingapp.model.Average_preparation_time;
import com.bratalor.orderingapp.model.BaseModel;
import com.bratalor.orderingapp.model.CartCalculationResult;
import com.bratalor.orderingapp.model.Fees;
import com.bratalor.orderingapp.model.Items;
import com.bratalor.orderingapp.model.PromoCode;
import com.bratalor.orderingapp.model.QuestionType;
import com.bratalor.orderingapp.model.Questions;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the cart held by BratalorApplication, asks the server for totals and places the order. Item
 * removal and clearing change BratalorApplication's own list, not a copy.
 */
public class YourCartActivity extends BaseActivity implements OnMapReadyCallback {

    private CustomTextView actionBarTitle;
    private ImageView backButton;
    private LinearLayout cartContainer, taxContainer;
    /**
     * Set from BratalorApplication.getItems() in loadCartFromPrefs and replaced by
     * removeCartItem's return value; it stays unset if the shared list was empty when the screen
     * loaded.
     */
    private ArrayList<Items> cartItems;
    private TextView titleView, deliveryTimeView, areaNameView, cityView, promoCodeView, clearCartButton, timeView, subTotalView, totalView;
    private TextView placeOrderButton;
    private SupportMapFragment mapFragment;
    private EditText landmarkInput, noteInput, extraNoteInput;
    /**
     * Filled from BratalorApplication.getCartRestaurantId() and sent as the branch id in both requests.
     */
    private String restaurantId;
    /**
     * These hold empty strings until loadCartFromPrefs copies the stored customer location, and
     * the requests send them as they are.
     */
    private String areaId = "";
    private String cityId = "";
    private String areaName = "";
    private String cityName = "";
    private String countryId = "";
    /**
     * An empty value means no code, and calculateTotal and placeOrder add it to the form only when
     * it is non-empty. It is set from the promo screen's result and cleared as soon as that screen
     * opens.
     */
    private String promoCode = "";
    /**
     * The stored landmark and delivery note are used only to prefill landmarkInput and noteInput
     * on the first totals; placeOrder reads the fields, not these.
     */
    private String landmark = "";
    private String additionalInfo = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_your_cart;
    }

    @Override
    protected void setupViews() {
        cartContainer = (LinearLayout) findViewById(R.id.llContainer);
        taxContainer = (LinearLayout) findViewById(R.id.llTaxContainer);
        titleView = (TextView) findViewById(R.id.tvTitle);
        deliveryTimeView = (TextView) findViewById(R.id.tvDeliveryTime);
        areaNameView = (TextView) findViewById(R.id.tvAreaName);
        cityView = (TextView) findViewById(R.id.tvCity);
        timeView = (TextView) findViewById(R.id.tvTime);
        promoCodeView = (TextView) findViewById(R.id.tvAddPromoCode);
        subTotalView = (TextView) findViewById(R.id.tvSubTotal);
        totalView = (TextView) findViewById(R.id.tvTotal);
        actionBarTitle = (CustomTextView) findViewById(R.id.tvActionBarTitle);
        landmarkInput = (EditText) findViewById(R.id.edtLandmark);
        extraNoteInput = (EditText) findViewById(R.id.edtExtraNote);
        noteInput = (EditText) findViewById(R.id.edtNote);
        actionBarTitle.setText(getString(R.string.your_cart));
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Map setup is asynchronous, and onMapReady places the pin once the map is available.
        mapFragment.getMapAsync(this);
        backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        placeOrderButton = (TextView) findViewById(R.id.tvPlaceOrder);
        placeOrderButton.setOnClickListener(this);
        clearCartButton = (TextView) findViewById(R.id.tvClearCart);
        clearCartButton.setOnClickListener(this);

        // Keeps the keyboard closed when the screen opens, even though the screen contains text
        // inputs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Sends the first totals request; the summary, item rows and fee lines stay empty until
        // its reply arrives.
        loadCartFromPrefs();

        // The stored language defaults to "ar" when unset, and that value selects the
        // arrow_back_ar drawable for the back button.
        if (BratalorApplication.getInstance().getPreferences().getString(PrefKeys.languageType, "ar").toLowerCase().trim().equalsIgnoreCase("ar")) {
            backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.arrow_back_ar));
        } else {
            backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.arrow_back));
        }

        promoCodeView.setOnClickListener(this);
    }

    private void loadCartFromPrefs() {
        // Does nothing when the shared cart is empty, which leaves cartItems unset and sends no
        // request.
        if (BratalorApplication.getInstance().getItems().size() > 0) {
            PreferenceStore preferences = BratalorApplication.getInstance().getPreferences();
            cartItems = BratalorApplication.getInstance().getItems();
            restaurantId = BratalorApplication.getInstance().getCartRestaurantId();
            areaName = preferences.getString("customerAreaName", "");
            areaId = preferences.getString("customerAreaId", "");
            cityName = preferences.getString("customerCityName", "");
            cityId = preferences.getString("customerCityId", "");
            countryId = preferences.getString("customerCountryId", "");
            landmark = preferences.getString("delivery_landmark", "");
            additionalInfo = preferences.getString("delivery_additional_info", "");

            // promoCode is read from the field here; onActivityResult sets it before calling this,
            // so a newly chosen code is applied to the new totals.
            calculateTotal(restaurantId, buildCartJson(cartItems), promoCode);
        }
    }

    private void showCartSummary(CartCalculationResult cart) {
        // The preparation time comes from BratalorApplication, not from the reply; for example,
        // min 20 and max 35 show as "20 - 35" followed by the minutes label.
        Average_preparation_time time = BratalorApplication.getInstance().getAveragePreparationTime();

        titleView.setText(BratalorApplication.getInstance().getCartRestaurantName());
        deliveryTimeView.setText(time.getMin() + " - " + time.getMax() + " " + getString(R.string.min));

        // Subtotal and total are shown as the server's strings with the currency sign appended.
        subTotalView.setText(cart.getCart().getSubtotal() + getString(R.string.price_sign));
        totalView.setText(cart.getCart().getTotal() + getString(R.string.price_sign));

        areaNameView.setText(areaName);
        cityView.setText(cityName);

        // The green promo message appears only when the reply carries a promo with both a name and
        // a description. Otherwise the label keeps what resetPromoCode or an earlier reply left.
        if (cart.getPromoCode() != null && !TextUtils.isEmpty(cart.getPromoCode().getDescription()) && !TextUtils.isEmpty(cart.getPromoCode().getName())) {
            promoCodeView.setTextColor(ContextCompat.getColor(this, R.color.color_green));
            promoCodeView.setText(cart.getPromoCode().getMessage());
        }

        // The stored values fill the fields on the first totals only (no rows drawn yet), so a
        // recalculation keeps what the user typed.
        if (cartContainer.getChildCount() == 0) {
            landmarkInput.setText(landmark);
            landmarkInput.clearFocus();
            noteInput.setText(additionalInfo);
        }
    }

    private void renderCartItems(ArrayList<Items> items) {
        // Every reply clears and redraws all rows. Ids start at 1, so three items get 1, 2 and 3,
        // which matches the id - 1 lookup in removeCartItem.
        cartContainer.removeAllViews();
        int id = 0;
        for (Items item : items) {
            id++;
            addCartRow(item, id);
        }
    }

    private void renderTaxes(ArrayList<Fees> taxes) {
        // Fee rows are rebuilt from scratch on each reply, so the promo line added in
        // calculateTotal does not pile up across recalculations.
        taxContainer.removeAllViews();
        int id = 0;
        for (Fees taxItem : taxes) {
            id++;
            addTaxRow(taxItem, id);
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's own click handling runs first for every view.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.tvPlaceOrder:
                // Ordering needs at least one item, and the order sends the same cart JSON that
                // the totals request uses.
                if (cartItems.size() > 0) {
                    AppUtils.hideKeyboard(this, v);
                    placeOrder(restaurantId, buildCartJson(cartItems), promoCode);
                }
                break;

            case R.id.tvAddPromoCode:
                AppUtils.hideKeyboard(this, v);
                // The promo screen receives the branch id and the current cart JSON, along with
                // the code in use.
                openPromoCodeScreen(restaurantId, buildCartJson(cartItems));
                break;

            case R.id.tvClearCart:
                showClearCartDialog();
                break;
        }
    }

    private void openPromoCodeScreen(String branchId, String items) {
        Intent intent = new Intent(this, PromocodeActivity.class);
        intent.putExtra(getString(R.string.extra_restaurant_id), branchId);
        intent.putExtra(getString(R.string.extra_items), items);
        intent.putExtra(getString(R.string.extra_promo_code), promoCode);

        // Request code 987 is the value onActivityResult matches to pick up the chosen code.
        startActivityForResult(intent, 987);
        // The reset runs right after launching, and promoCode was already put in the intent by
        // then. The field stays empty unless the promo screen returns RESULT_OK with a new code.
        resetPromoCode();
    }

    private void resetPromoCode() {
        promoCode = "";
        promoCodeView.setTextColor(ContextCompat.getColor(this, R.color.color_gray_light));
        promoCodeView.setText(getString(R.string.add_promo_code));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Puts a draggable pin at fixed coordinates, jumps the camera there, then animates to zoom
        // 15 on the same point.
        LatLng pinPosition = new LatLng(36.1699, 115.1398);
        googleMap.addMarker(new MarkerOptions().position(pinPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_pin)).draggable(true));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(pinPosition));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pinPosition, 15));
    }

    private void addCartRow(Items item, int id) {
        // The row is inflated with attachToRoot false, and it is added to the container only after
        // its views are filled.
        ViewGroup rowView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.row_order_cart, cartContainer, false);
        CustomTextView
                qtyView = (CustomTextView) rowView.findViewById(R.id.tvQty),
                titleView = (CustomTextView) rowView.findViewById(R.id.tvTitle),
                priceView = (CustomTextView) rowView.findViewById(R.id.tvPrice);
        LinearLayout readMoreView = (LinearLayout) rowView.findViewById(R.id.llContainer);
        if (BratalorApplication.getInstance().getPreferences().getString(PrefKeys.languageType, "ar").toLowerCase().trim().equalsIgnoreCase("ar")) {
            titleView.setGravity(Gravity.START);
        } else {
            titleView.setGravity(Gravity.START);
        }

        //handle cancel click
        final ImageView cancelButton = (ImageView) rowView.findViewById(R.id.ivCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current 1-based position, which removeCartItem maps back to a list
                // index with id - 1; the tag set at drawing goes stale once a row above is removed.
                int id = cartContainer.indexOfChild(rowView) + 1;
                ((LinearLayout) rowView.getParent()).removeView(rowView);
                // removeCartItem edits the shared list and returns it, which keeps cartItems and
                // the rows in step; removing the second of three rows drops index 1.
                cartItems = removeCartItem(id);

                // Removing the last item clears the cart's restaurant and leaves the screen without
                // a new total request.
                if (BratalorApplication.getInstance().getItems().size() <= 0) {
                    BratalorApplication.getInstance().setCartRestaurantId(null);
                    onBackPressed();
                } else {
                    AppUtils.hideKeyboard(YourCartActivity.this, cancelButton);
                    // The reduced cart is recalculated with the current promoCode.
                    calculateTotal(restaurantId, buildCartJson(cartItems), promoCode);
                }
            }
        });

        rowView.setTag(item);
        cancelButton.setTag(id);
        rowView.setId(id);

        // The quantity goes through "" so that setText receives text and does not treat the count
        // as a resource id.
        qtyView.setText(item.getItemCount() + "");
        titleView.setText(item.getName() + "");
        bindItemPrice(priceView, item);

        cartContainer.addView(rowView);
        // Toppings go into this row's own inner container, after the row has been attached.
        addToppings(item, readMoreView);
        AppUtils.hideKeyboard(YourCartActivity.this, titleView);
    }

    private void bindItemPrice(CustomTextView priceView, Items cartItem) {
        // Sums the prices of every selected answer, whether or not its question is marked
        // selected. A non-advance answer adds its price, and an advance answer adds its price
        // times its quantity.
        int totalPrice = 0;
        for (int k = 0; k < cartItem.getQuestions().size(); k++) {
            Questions question = cartItem.getQuestions().get(k);
            for (Answers answer : question.getAnswers()) {
                if (answer.isAnsSelected()) {
                    if (!(question.getQuestionType().getType().toLowerCase().trim()).equalsIgnoreCase("advance")) {
                        if (answer.getPrice() != null && !TextUtils.isEmpty(answer.getPrice())) {
                            // Prices are parsed as whole numbers, so a value like "2.5" makes
                            // Integer.parseInt throw NumberFormatException.
                            totalPrice += Integer.parseInt(answer.getPrice() + "");
                        }
                    } else {
                        if (answer.getPrice() != null && !TextUtils.isEmpty(answer.getPrice()) &&
                                answer.getQuantity() != null && !TextUtils.isEmpty(answer.getQuantity())) {
                            int advanceQuestionPrice = Integer.parseInt(answer.getPrice() + "");
                            totalPrice += advanceQuestionPrice * Integer.parseInt(answer.getQuantity());
                        }
                    }
                }
            }
        }

        // The line total is (item price + extras) × item count, and with no extras it reduces to
        // price × count. For example, price 20, a selected answer at 5 and an advance answer at 3
        // with quantity 2 give extras of 11, so a count of 2 shows 62.
        int itemTempTotalPrice = (totalPrice > 0) ?
                ((Integer.parseInt(cartItem.getPrice() + "") + totalPrice) * Integer.parseInt(cartItem.getItemCount() + ""))
                :
                (Integer.parseInt(cartItem.getPrice() + "") * Integer.parseInt(cartItem.getItemCount() + ""));
        // AppUtils.formatNumber formats the integer before the currency sign is appended.
        priceView.setText(AppUtils.formatNumber(this, "" + itemTempTotalPrice) + getString(R.string.price_sign));
    }

    private void addToppings(final Items items, final LinearLayout container) {
        // i numbers the topping rows 1, 2, … within this item, in the order questions and answers
        // appear; only answers of selected questions get rows.
        int i = 0;
        for (Questions question : items.getQuestions()) {
            if (question.isQuesSelected()) {
                for (Answers answer : question.getAnswers()) {
                    if (answer.isAnsSelected()) {
                        i += 1;
                        addToppingRow(question, answer, i, container);
                    }
                }
            }
        }
        // the item's extra note is shown as an additional topping row
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(items.getExtraNote().trim())) {
                    // A blank Questions with an empty QuestionType lets addToppingRow treat the
                    // note like an answer.
                    Questions question = new Questions();
                    question.setQuestionType(new QuestionType());
                    Answers answer = new Answers();
                    // With an empty price, a non-advance row shows only its title, which here is
                    // the trimmed note.
                    answer.setPrice("");
                    answer.setTitle(items.getExtraNote().trim());
                    addToppingRow(question, answer, 123, container);
                }
            }
        }, 200);
    }

    private void addToppingRow(Questions question, Answers answer, int id, LinearLayout container) {
        ViewGroup rowView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.row_order_cart_topping, container, false);
        CustomTextView titleView = (CustomTextView) rowView.findViewById(R.id.tvTitle);

        rowView.setTag(answer);
        rowView.setId(id);

        // An advance answer shows its title, price and quantity only when the quantity is
        // non-empty and not "0"; otherwise the title view keeps the layout's text.
        if (question.getQuestionType().getType() != null && !TextUtils.isEmpty(question.getQuestionType().getType()) && question.getQuestionType().getType().toLowerCase().equalsIgnoreCase("advance")) {
            if (answer.getQuantity() != null && !TextUtils.isEmpty(answer.getQuantity()) && !answer.getQuantity().equalsIgnoreCase("0")) {
                titleView.setText(answer.getTitle() + " (" + AppUtils.formatNumber(this, answer.getPrice()) + getString(R.string.price_sign) + " x " + answer.getQuantity() + ")");
            }
        } else {
            // Any other answer shows the bare title when its price is empty or at most 0, so "0"
            // gives just the title, while "5" adds the formatted price and sign in brackets.
            if (TextUtils.isEmpty(answer.getPrice()) || Integer.parseInt(answer.getPrice()) <= 0) {
                titleView.setText(answer.getTitle());
            } else {
                titleView.setText(answer.getTitle() + " (" + AppUtils.formatNumber(this, answer.getPrice()) + getString(R.string.price_sign) + ")");
            }
        }

        container.addView(rowView);
    }

    private void addTaxRow(Fees tax, int id) {
        ViewGroup rowView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.row_tax, taxContainer, false);
        CustomTextView titleView = (CustomTextView) rowView.findViewById(R.id.tvTaxTitle), priceView = (CustomTextView) rowView.findViewById(R.id.tvTaxPrice);

        rowView.setTag(tax);
        rowView.setId(id);

        titleView.setText(tax.getName());
        // Fee values are shown as the server returned them, or as the computed promo amount,
        // followed by the currency sign.
        priceView.setText(tax.getValue() + getString(R.string.price_sign) + "");

        taxContainer.addView(rowView);
    }

    /**
     * Expects the 1-based row id, and removes from BratalorApplication's list directly.
     */
    private ArrayList<Items> removeCartItem(int id) {
        // An id of 1 removes index 0, and an id outside 1..size throws IndexOutOfBoundsException.
        BratalorApplication.getInstance().getItems().remove(id - 1);
        return BratalorApplication.getInstance().getItems();
    }

    private String buildCartJson(ArrayList<Items> finalItems) {
        // The result stays null if any step throws, so callers then get null instead of JSON.
        String json = null;
        try {
            // Builds an array of items, each holding its id, its quantity, an optional comment and
            // its questions; each question holds its id and its answers.
            JSONArray items = new JSONArray();
            for (int i = 0; i < finalItems.size(); i++) {
                Items cartItem = finalItems.get(i);
                // Unselected items are left out of the JSON entirely, though renderCartItems still
                // draws rows for them.
                if (cartItem.isItemSelected()) {
                    ArrayList<Questions> questions = finalItems.get(i).getQuestions();
                    JSONObject itemObj = new JSONObject();
                    itemObj.put(PrefKeys.itemsId, cartItem.getItemsId());
                    itemObj.put(PrefKeys.quantity, cartItem.getItemCount());
                    // The trimmed extra note is sent only when it is non-blank.
                    if (cartItem.getExtraNote() != null && !TextUtils.isEmpty(cartItem.getExtraNote().trim())) {
                        itemObj.put(PrefKeys.comment, cartItem.getExtraNote().trim());
                    }

                    JSONArray questionsArr = new JSONArray();
                    for (int j = 0; j < questions.size(); j++) {
                        Questions question = questions.get(j);
                        ArrayList<Answers> answers = finalItems.get(i).getQuestions().get(j).getAnswers();
                        // Only selected questions are sent, and a selected question with no
                        // qualifying answers still goes out with an empty answers array.
                        if (question.isQuesSelected()) {
                            JSONArray answersArr = new JSONArray();
                            JSONObject ques = new JSONObject();
                            ques.put(PrefKeys.questionsId, question.getQuestionsId());

                            for (int k = 0; k < answers.size(); k++) {
                                Answers answer = answers.get(k);
                                if (answer.isAnsSelected()) {
                                    JSONObject ansObj = new JSONObject();

                                    // Advance answers are sent only with a quantity that is
                                    // non-empty and not "0", and they always carry it. Other
                                    // selected answers are always sent, with a quantity only when
                                    // one is set.
                                    if (question.getQuestionType().getType().toLowerCase().equalsIgnoreCase("advance")) {
                                        if (answer.getQuantity() != null && !TextUtils.isEmpty(answer.getQuantity()) && !answer.getQuantity().equalsIgnoreCase("0")) {
                                            ansObj.put(PrefKeys.quantity, answer.getQuantity());
                                            ansObj.put(PrefKeys.answersId, answer.getAnswersId());
                                            answersArr.put(ansObj);
                                        }
                                    } else {
                                        ansObj.put(PrefKeys.answersId, answer.getAnswersId());
                                        if (answer.getQuantity() != null && !TextUtils.isEmpty(answer.getQuantity()) && !answer.getQuantity().equalsIgnoreCase("0")) {
                                            ansObj.put(PrefKeys.quantity, answer.getQuantity());
                                        }
                                        answersArr.put(ansObj);
                                    }
                                }
                            }
                            ques.put(PrefKeys.answers, answersArr);
                            questionsArr.put(ques);
                        }
                    }
                    // Every sent item has a questions array, which is empty when no question is
                    // selected.
                    itemObj.put(PrefKeys.questions, questionsArr);
                    items.put(itemObj);
                }
            }
            AppLogger.debug("View Cart Json:->" + items.toString());
            json = items.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private void calculateTotal(String branchId, final String itemsStr, String promoCode) {
        // The request goes out only when checkConnectionOrPrompt returns false; otherwise this
        // method does nothing.
        if (!networkHelper.checkConnectionOrPrompt(this)) {
            networkHelper.showProgress(getResources().getString(R.string.action_calculating_total));
            // The form carries the branch, the area and the cart JSON. The promo code is added
            // only when non-empty, so an empty promoCode asks for totals without a discount.
            Map<String, String> cartData = new HashMap<>();
            cartData.put(PrefKeys.branchId, branchId);
            cartData.put(PrefKeys.areaId, "" + areaId);
            cartData.put(PrefKeys.items, "" + itemsStr);
            if (!TextUtils.isEmpty(promoCode)) {
                cartData.put(PrefKeys.promoCode, "" + promoCode);
            }

            Call<CartCalculationResult> call = RetrofitClient.getApiService(YourCartActivity.this).calculateCart(cartData);
            call.enqueue(new Callback<CartCalculationResult>() {
                @Override
                public void onResponse(Call<CartCalculationResult> call, Response<CartCalculationResult> response) {
                    // Progress is hidden first, whatever the reply holds.
                    networkHelper.hideProgress();
                    // Retrofit fills errorBody for a non-2xx reply, and that JSON is read with a
                    // lenient Gson into TokenErrorResult.
                    if (response.errorBody() != null) {
                        try {
                            String errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);
                            Gson gson = new GsonBuilder().setLenient().create();
                            TokenErrorResult errorResult = gson.fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without the error object such as a gateway's
                            // page, is only logged.
                            if (errorResult == null || errorResult.getError() == null) {
                                return;
                            }
                            AppLogger.verbose("getError " + errorResult.getError().getMessage());
                            // Code 401 restarts HomeActivity in a new, cleared task with
                            // isTokenExpired set and closes this screen; other error codes are
                            // only logged.
                            if (errorResult.getError().getCode() == 401) {
                                Intent i = new Intent(YourCartActivity.this, HomeActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("isTokenExpired", true);
                                startActivity(i);
                                finish();
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CartCalculationResult cart = response.body();
                        if (response != null && cart != null) {
                            // Only success code 1000 updates the screen, and any other body shows
                            // its error message in a dialog.
                            if (cart.getSuccess() != null && cart.getSuccess().getCode() == 1000) {
                                AppLogger.debug(cart.getSuccess().getCode() + "");
                                ArrayList<Fees> allTaxList = cart.getFees();
                                PromoCode promo = cart.getPromoCode();
                                // A promo with a type becomes an extra fee row named after the
                                // promo.
                                if (promo != null && promo.getType() != null) {
                                    Fees promoTax = new Fees();
                                    promoTax.setName(promo.getName());
                                    promoTax.setStatus(promo.getStatus());
                                    int amount = 0;
                                    if (promo.getType().equals("percentage")) {
                                        // For a percentage promo, the subtotal without thousands
                                        // commas is multiplied by the promo total and divided by
                                        // 100 in integer math, so "1,250" at 10 gives 125 and
                                        // "999" at 15 gives 149.
                                        amount = (Integer.parseInt(cart.getCart().getSubtotal().replace(",", "")) * Integer.parseInt(promo.getTotal())) / 100;
                                    } else if (promo.getType().equals("fixed")) {
                                        // For a fixed promo, the promo total is the amount; any
                                        // other type leaves it at 0.
                                        amount = Integer.parseInt(promo.getTotal());
                                    }
                                    promoTax.setValue(amount + "");
                                    // The promo row is added to the reply's own fee list before
                                    // rendering.
                                    allTaxList.add(promoTax);
                                }
                                // showCartSummary has to run before renderCartItems, because its
                                // prefill check relies on the item container still being empty on
                                // the first reply.
                                showCartSummary(cart);
                                renderCartItems(cartItems);
                                renderTaxes(allTaxList);
                            } else {
                                String errorMessage = cart.getError().getMessage();
                                networkHelper.showErrorDialog(errorMessage);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CartCalculationResult> call, Throwable t) {
                    networkHelper.hideProgress();
                    // A network failure only hides the progress and logs; no message is shown, and
                    // the screen keeps its last totals.
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });
        }
    }

    void placeOrder(String branchId, String itemsStr, String promoCode) {
        // Like calculateTotal, the order is sent only when checkConnectionOrPrompt returns false.
        if (!networkHelper.checkConnectionOrPrompt(this)) {
            networkHelper.showProgress(getResources().getString(R.string.action_loading));
            Map<String, String> orderData = new HashMap<>();
            orderData.put(PrefKeys.branchId, branchId);
            orderData.put(PrefKeys.items, "" + itemsStr);
            orderData.put(PrefKeys.areaId, "" + areaId);
            orderData.put(PrefKeys.cityId, "" + cityId);
            orderData.put(PrefKeys.countryId, "" + countryId);
            // The landmark is always sent, read from the field at tap time and trimmed, so it can
            // be empty.
            orderData.put(PrefKeys.landmark, "" + landmarkInput.getText().toString().trim());
            if (!TextUtils.isEmpty(promoCode.trim())) {
                orderData.put(PrefKeys.promoCode, "" + promoCode);
            }
            // noteInput's text goes under the delivery comment key and extraNoteInput's under the
            // additional info key, each only when it is non-blank.
            if (!TextUtils.isEmpty(noteInput.getText().toString().trim())) {
                orderData.put(PrefKeys.deliveryComment, "" + noteInput.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(extraNoteInput.getText().toString().trim())) {
                orderData.put(PrefKeys.additionalInfo, "" + extraNoteInput.getText().toString().trim());
            }
            AppLogger.debug("Place Order json:" + orderData.toString());

            Call<BaseModel> call = RetrofitClient.getApiService(YourCartActivity.this).placeOrder(orderData);
            call.enqueue(new Callback<BaseModel>() {
                @Override
                public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                    networkHelper.hideProgress();
                    if (response.errorBody() != null) {
                        try {
                            String errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);
                            Gson gson = new GsonBuilder().setLenient().create();
                            TokenErrorResult errorResult = gson.fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without the error object such as a gateway's
                            // page, is only logged.
                            if (errorResult == null || errorResult.getError() == null) {
                                return;
                            }
                            AppLogger.verbose("getError " + errorResult.getError().getMessage());
                            // As in calculateTotal, code 401 sends the user back to HomeActivity
                            // in a cleared task and closes this screen.
                            if (errorResult.getError().getCode() == 401) {
                                Intent i = new Intent(YourCartActivity.this, HomeActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("isTokenExpired", true);
                                startActivity(i);
                                finish();
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BaseModel baseModel = response.body();
                        if (response != null && baseModel != null) {
                            if (baseModel.getSuccess() != null && baseModel.getSuccess().getCode() == 1000) {
                                // The shared cart is emptied before the dialog appears, so it is
                                // gone whether or not the dialog is confirmed.
                                clearCartData();
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        YourCartActivity.this).create();
                                alertDialog.setTitle(getString(R.string.thank_you));
                                // The dialog cannot be dismissed by the back key or by tapping
                                // outside, and only OK closes the screen, returning RESULT_OK to
                                // the caller.
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(getString(R.string.your_order_has_been_successfully_placed));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                // A reply without code 1000 shows the server's error message, and
                                // the cart is left as it was.
                                String errorMessage = baseModel.getError().getMessage();
                                networkHelper.showErrorDialog(errorMessage);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseModel> call, Throwable t) {
                    networkHelper.hideProgress();
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });
        }
    }

    /**
     * Empties BratalorApplication's item list and clears the cart's restaurant, so the next cart starts from
     * nothing.
     */
    private void clearCartData() {
        BratalorApplication.getInstance().getItems().clear();
        BratalorApplication.getInstance().setCartRestaurantId(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 987 applies the returned code and reloads, which
        // recalculates the totals with that code.
        if (requestCode == 987 && resultCode == RESULT_OK) {
            promoCode = data.getStringExtra(getString(R.string.extra_promo_code));
            loadCartFromPrefs();
        }
    }

    void showClearCartDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialog.setTitle(R.string.btn_clear_cart);
        alertDialog.setMessage(R.string.msg_cancel_order);
        alertDialog.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Yes empties the shared cart and closes the screen without setting a result,
                // while No only dismisses the dialog.
                clearCartData();
                finish();
            }
        });
        alertDialog.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
