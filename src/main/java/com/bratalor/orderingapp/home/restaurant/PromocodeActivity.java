/*
 * Lets the customer enter a promo code and checks it by asking the server to calculate the cart
 * with that code. setupViews reads the restaurant id, cart items and any current code from the
 * launching intent. applyPromoCode posts them with the area id, and only a success reply returns
 * the code to the caller and closes the screen. A 401 error restarts HomeActivity as an expired
 * session.
 */
package com.bratalor.orderingapp.home.restaurant;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.CartCalculationResult;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes a promo code for the cart that YourCartActivity passes in (restaurant id and cart JSON),
 * checks it with a cart calculation, and hands a valid code back with RESULT_OK.
 */
public class PromocodeActivity extends BaseActivity {

    private EditText promoCodeInput;
    /**
     * Sent as the branch id in the cart calculation; read from the extra_restaurant_id extra.
     */
    private String restaurantId;
    /**
     * Cart items as a string from the intent, sent on unchanged.
     */
    private String items;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promocode;
    }

    @Override
    protected void setupViews() {
        ((TextView) findViewById(R.id.tvActionBarTitle)).setText(getString(R.string.add_promo_code));
        ImageView backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        // When the stored language is "ar", or none is stored, the arrow_back_ar drawable is used;
        // any other language gets arrow_back.
        if (BratalorApplication.getInstance().getPreferences().getString(PrefKeys.languageType, "ar").toLowerCase().trim().equalsIgnoreCase("ar")) {
            backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.arrow_back_ar));
        } else {
            backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.arrow_back));
        }
        findViewById(R.id.tvApply).setOnClickListener(this);
        promoCodeInput = (EditText) findViewById(R.id.etPromoCode);
        AppUtils.setEditTextGravity(promoCodeInput);

        restaurantId = getIntent().getStringExtra(getString(R.string.extra_restaurant_id));
        items = getIntent().getStringExtra(getString(R.string.extra_items));
        // Prefills the field with the code the caller passed, if any.
        promoCodeInput.setText(getIntent().getStringExtra(getString(R.string.extra_promo_code)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvApply:
                // The keyboard is hidden, and the code is trimmed so surrounding spaces never
                // reach the server.
                AppUtils.hideKeyboard(this, v);
                applyPromoCode(promoCodeInput.getText().toString().trim());
                break;
        }
    }

    /**
     * Sends the cart with the code, the way YourCartActivity asks for its totals. Success code
     * 1000 means the server accepted the code; any other code shows the server's message and the
     * screen stays.
     */
    private void applyPromoCode(final String promoCode) {
        // If the code is empty after trimming, the field shows an error and no request is made.
        if (TextUtils.isEmpty(promoCode)) {
            promoCodeInput.setError(getString(R.string.error_enter_promo_code));
            return;
        }
        // The request runs only when checkConnectionOrPrompt returns false.
        if (!AppUtils.checkConnectionOrPrompt(this)) {
            networkHelper.showProgress(getResources().getString(R.string.action_loading));
            Map<String, String> cartData = new HashMap<>();
            cartData.put(PrefKeys.branchId, restaurantId);
            // Area id from the "customerAreaId" pref, empty when unset.
            cartData.put(PrefKeys.areaId, "" + BratalorApplication.getInstance().getPreferences().getString("customerAreaId", ""));
            cartData.put(PrefKeys.items, "" + items);
            cartData.put(PrefKeys.promoCode, promoCode);

            Call<CartCalculationResult> call = RetrofitClient.getApiService(PromocodeActivity.this).calculateCart(cartData);
            call.enqueue(new Callback<CartCalculationResult>() {
                @Override
                public void onResponse(Call<CartCalculationResult> call, Response<CartCalculationResult> response) {
                    networkHelper.hideProgress();
                    if (response.errorBody() != null) {
                        try {
                            String errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);
                            TokenErrorResult errorResult = new GsonBuilder().setLenient().create().fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without an error object, has no code to act on
                            if (errorResult == null || errorResult.getError() == null) {
                                return;
                            }
                            // On 401, HomeActivity restarts on a cleared task flagged
                            // isTokenExpired; other error codes leave the screen as it is.
                            if (errorResult.getError().getCode() == 401) {
                                Intent i = new Intent(PromocodeActivity.this, HomeActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("isTokenExpired", true);
                                startActivity(i);
                                finish();
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CartCalculationResult cart = response.body();
                        if (cart != null) {
                            // On success the trimmed code is returned under extra_promo_code with
                            // RESULT_OK and the screen closes; the calculated totals themselves
                            // are not used here.
                            if (cart.getSuccess() != null && cart.getSuccess().getCode() == 1000) {
                                Intent data = new Intent();
                                data.putExtra(getString(R.string.extra_promo_code), promoCode);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                networkHelper.showErrorDialog(cart.getError().getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CartCalculationResult> call, Throwable t) {
                    // On a network failure only the progress is hidden and the failure logged, so
                    // the user can tap Apply again.
                    networkHelper.hideProgress();
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });
        }
    }
}
