/*
 * Lists the user's promotions from the server and lets the user add one by entering a promo code.
 * setupViews binds the views, attaches PromotionAdapter to the list and starts loadPromotions, and
 * the Apply button leads through onClick to applyPromoCode. Both requests share the promotions
 * list with the adapter, which reads rows from it by position. Both also handle responses alike:
 * an error body is checked only for an expired token, a body with success code 1000 changes the
 * list, and other codes show the server's message in a dialog.
 */
package com.bratalor.orderingapp.account;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.AddPromotionsResult;
import com.bratalor.orderingapp.model.AllPromotionsResult;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.model.UserPromotion;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromotionActivity extends BaseActivity {

    private CustomTextView applyButton;
    private EditText promoCodeInput;
    private View promoCodeContainer;
    private ListView promotionList;
    /**
     * Backing list for the adapter; loadPromotions appends to it and applyPromoCode inserts at the
     * front, each followed by notifyDataSetChanged.
     */
    private ArrayList<UserPromotion> promotions;
    private PromotionAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promotion;
    }

    @Override
    protected void setupViews() {
        setupToolbar();
        applyButton = (CustomTextView) findViewById(R.id.tvApply);
        applyButton.setOnClickListener(this);
        promoCodeContainer = findViewById(R.id.vPromoCode);
        promoCodeInput = (EditText) findViewById(R.id.etPromoCode);
        // Highlights the input's container in the accent colour when touched. Returning false lets
        // the EditText still handle the touch, so focus and cursor placement work as usual. No
        // code here resets the colour.
        promoCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                promoCodeContainer.setBackgroundColor(ContextCompat.getColor(PromotionActivity.this, R.color.colorAccent));
                return false;
            }
        });
        AppUtils.setEditTextGravity(promoCodeInput);
        promotions = new ArrayList<UserPromotion>();
        promotionList = (ListView) findViewById(R.id.lvPromotions);
        // When the adapter's count is 0, the list is hidden and the android.R.id.empty view is
        // shown instead.
        promotionList.setEmptyView(findViewById(android.R.id.empty));
        adapter = new PromotionAdapter();
        promotionList.setAdapter(adapter);
        // The list is still empty at this point, so the loaded rows become its first contents.
        loadPromotions();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) findViewById(R.id.tvActionBarTitle);
        title.setText(getString(R.string.promotion));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fetches all promotions with an empty parameter map. If response.errorBody() is non-null, it is
     * parsed as a TokenErrorResult and only code 401 leads anywhere. Code 1000 appends the rows.
     * Any other code shows the server's error message. onFailure only hides progress and logs,
     * leaving the list as it was.
     */
    void loadPromotions() {
        // The request is sent only when checkConnectionOrPrompt returns false; otherwise nothing
        // is sent and no progress is shown.
        if (!AppUtils.checkConnectionOrPrompt(this)) {
            // Progress is shown before enqueue and hidden first thing in both onResponse and
            // onFailure, so every finished call removes it.
            networkHelper.showProgress(getResources().getString(R.string.action_loading));
            final Map<String, String> params = new HashMap<String, String>();
            final Call<AllPromotionsResult> call = RetrofitClient.getApiService(this).getPromotions(params);
            call.enqueue(new Callback<AllPromotionsResult>() {
                @Override
                public void onResponse(Call<AllPromotionsResult> call, Response<AllPromotionsResult> response) {
                    networkHelper.hideProgress();
                    // Retrofit fills errorBody for responses outside the 2xx range, so this branch
                    // covers server errors and the else branch covers successful responses.
                    if (response.errorBody() != null) {
                        try {
                            // A response body can be read only once, so it is kept in a string for
                            // both the log and the parse.
                            String errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);
                            // Lenient parsing accepts loosely formed JSON; a body that still
                            // cannot be parsed throws JsonSyntaxException, which is caught below.
                            TokenErrorResult errorResult = new GsonBuilder().setLenient()
                                    .create().fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without an error object, has no code to act on
                            if (errorResult == null || errorResult.getError() == null) {
                                return;
                            }
                            AppLogger.verbose("getError " + errorResult.getError().getMessage());
                            // An expired token sends the user back to the home screen
                            if (errorResult.getError().getCode() == 401) {
                                Intent intent = new Intent(PromotionActivity.this, HomeActivity.class);
                                // NEW_TASK with CLEAR_TASK removes every activity in the task, so
                                // HomeActivity starts alone and back cannot return here; the extra
                                // carries isTokenExpired set to true.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("isTokenExpired", true);
                                startActivity(intent);
                                finish();
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            // A read or parse failure is only printed, and the list and adapter
                            // are left untouched.
                            e.printStackTrace();
                        }
                    } else {
                        AllPromotionsResult promotionsResult = response.body();
                        if (response != null && promotionsResult != null) {
                            AppLogger.debug(promotionsResult.getSuccess() != null ? promotionsResult.getSuccess().getCode() + "" : "no success");
                            // 1000 is the only code treated as success. Any other code, or no
                            // success object, reads getError(), so the server must send an error
                            // object with it.
                            if (promotionsResult.getSuccess() != null && promotionsResult.getSuccess().getCode() == 1000) {
                                promotions.addAll(promotionsResult.getUserPromotionsList());
                            } else {
                                String message = promotionsResult.getError().getMessage();
                                networkHelper.showErrorDialog(message);
                            }
                        }
                        // Runs in the success branch whatever the code was, so after an error
                        // dialog the list simply redraws from its unchanged contents.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<AllPromotionsResult> call, Throwable t) {
                    networkHelper.hideProgress();
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });
        }
    }

    /**
     * Sends the trimmed code under PrefKeys.promoCode. On code 1000 the single returned promotion
     * is inserted at index 0. As in loadPromotions, getSuccess() is null-checked before its code
     * is read.
     */
    void applyPromoCode() {
        if (!AppUtils.checkConnectionOrPrompt(this)) {
            networkHelper.showProgress(getResources().getString(R.string.action_loading));
            final Map<String, String> params = new HashMap<String, String>();
            // Surrounding spaces are trimmed, so " SAVE10 " is sent as "SAVE10".
            params.put(PrefKeys.promoCode, promoCodeInput.getText().toString().trim());
            final Call<AddPromotionsResult> call = RetrofitClient.getApiService(this).addPromotions(params);
            call.enqueue(new Callback<AddPromotionsResult>() {
                @Override
                public void onResponse(Call<AddPromotionsResult> call, Response<AddPromotionsResult> response) {
                    networkHelper.hideProgress();
                    // Only a 401 in the error body has an effect here; any other error code is
                    // logged and otherwise ignored, with no dialog shown.
                    if (response.errorBody() != null) {
                        try {
                            String errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);
                            TokenErrorResult errorResult = new GsonBuilder().setLenient()
                                    .create().fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without an error object, has no code to act on
                            if (errorResult == null || errorResult.getError() == null) {
                                return;
                            }
                            AppLogger.verbose("getError " + errorResult.getError().getMessage());
                            // An expired token sends the user back to the home screen
                            if (errorResult.getError().getCode() == 401) {
                                Intent intent = new Intent(PromotionActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("isTokenExpired", true);
                                startActivity(intent);
                                finish();
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AddPromotionsResult promotionsResult = response.body();
                        if (response != null && promotionsResult != null) {
                            if (promotionsResult.getSuccess() != null && promotionsResult.getSuccess().getCode() == 1000) {
                                // Index 0 puts the new promotion above the loaded ones, and
                                // setSelection(0) below scrolls it into view.
                                promotions.add(0, promotionsResult.getPromotions());
                            } else {
                                String message = promotionsResult.getError().getMessage();
                                networkHelper.showErrorDialog(message);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Scrolls to the top after every successful response, even when an error
                        // dialog was shown and nothing was inserted.
                        promotionList.setSelection(0);
                    }
                }

                @Override
                public void onFailure(Call<AddPromotionsResult> call, Throwable t) {
                    networkHelper.hideProgress();
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first, then this activity's own ids are checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvApply:
                // Blank or whitespace-only input sends no request.
                if (!promoCodeInput.getText().toString().trim().equals("")) {
                    applyPromoCode();
                }
                break;
        }
    }

    /**
     * Draws one row_promotion view per entry in promotions, reading each entry straight from the
     * list by position rather than through getItem.
     */
    public class PromotionAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public PromotionAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The count follows promotions directly, so every change to the list must be followed
            // by notifyDataSetChanged before the ListView lays out again.
            return promotions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row is inflated, its four text views are looked up once and kept in a
            // ViewHolder tag, and recycled rows reuse that holder without searching the layout
            // again. Inflating with a null parent leaves the row's layout parameters to the
            // ListView.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.row_promotion, null);
                viewHolder.amountText = (CustomTextView) convertView.findViewById(R.id.tvAmount);
                viewHolder.messageText = (CustomTextView) convertView.findViewById(R.id.tvMessage);
                viewHolder.countryText = (CustomTextView) convertView.findViewById(R.id.tvCountry);
                viewHolder.dateText = (CustomTextView) convertView.findViewById(R.id.tvDate);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every field is set on each call because a recycled row still shows the texts of the
            // entry it last displayed; the title is shown behind a fixed symbol.
            viewHolder.amountText.setText("\u20B9" + promotions.get(position).getTitle());
            viewHolder.messageText.setText(promotions.get(position).getDescription());
            viewHolder.countryText.setText(promotions.get(position).getCountry());
            viewHolder.dateText.setText(promotions.get(position).getExpiryDate());
            return convertView;
        }

        public class ViewHolder {
            private CustomTextView amountText, messageText, countryText, dateText;
        }
    }
}
