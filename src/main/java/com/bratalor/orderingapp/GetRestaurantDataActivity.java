/*
 * Loading screen shown after login: it shows the saved area name and an animated loader, then
 * after a two-second delay asks the API for the first page of restaurants in the saved area. A
 * success code of 1000 passes the result on to HomeActivity and closes this screen. An error body
 * with code 401 triggers refreshToken, which stores the new token and repeats the restaurant
 * request, or logs out when the customer is flagged deleted. The pending delayed load is cancelled
 * in onDestroy.
 */
package com.bratalor.orderingapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.fcm.DeleteTokenService;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.CustomerLogin;
import com.bratalor.orderingapp.model.RefreshTokenResult;
import com.bratalor.orderingapp.model.RestaurantListResult;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.DefaultConfig;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetRestaurantDataActivity extends BaseActivity {

    private TextView locationText;
    /**
     * Only read in this class, so every request asks for page 1.
     */
    private int pageNumber = 1;
    /**
     * Delay in milliseconds before the first restaurant request is posted.
     */
    private final int delayMillis = 2000;
    private Handler handler;
    private Runnable refreshRunnable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_get_restaurant_data;
    }

    @Override
    protected void setupViews() {

        ImageView gifView = (ImageView) findViewById(R.id.ivGif);
        locationText = (TextView) findViewById(R.id.tvLocation);
        locationText.setText(BratalorApplication.getInstance().getPreferences().getString("customerAreaName", ""));
        GlideDrawableImageViewTarget simpleTarget = new GlideDrawableImageViewTarget(gifView);
        // The GIF is read from the app's assets through Glide's drawable target so it animates in
        // the ImageView.
        Glide.with(this).load("file:///android_asset/loader.gif").into(simpleTarget);

        scheduleLoad();

    }

    /**
     * Hands the restaurant list to HomeActivity as a Parcelable extra keyed by a string resource,
     * then finishes so back from home does not return to the loader.
     */
    private void openHome(RestaurantListResult result) {

        Intent restaurantListActivityIntent = new Intent(this, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Hello","Hello");
        bundle.putParcelable(getString(R.string.extra_restaurent_list_result), result);
        restaurantListActivityIntent.putExtras(bundle);
        startActivity(restaurantListActivityIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends the paged restaurant query for the saved area id with the configured page limit; the
     * call is enqueued only when checkConnectionOrPrompt returns false, and its result arrives
     * asynchronously on the callbacks below.
     */
    void getRestaurants(int page) {

        if (!AppUtils.checkConnectionOrPrompt(this)) {
            Map<String, String> map = new HashMap<>();
            map.put(PrefKeys.areaId, "" + BratalorApplication.getInstance().getPreferences().getString("customerAreaId", ""));
            map.put(PrefKeys.limit, "" + DefaultConfig.pageLimit);
            map.put(PrefKeys.page, "" + page);

            RetrofitClient
                    .getApiService(this)
                    .getRestaurants(map).enqueue(new Callback<RestaurantListResult>() {


                @Override
                public void onResponse(Call<RestaurantListResult> call, Response<RestaurantListResult> response) {
                    RestaurantListResult result = response.body();

                    // The error body is checked first, so a failed HTTP response is handled here
                    // even though body() is then null.
                    if( response.errorBody() != null ){

                        try {
                            String errorResponse = response.errorBody().string();
                            AppLogger.verbose( "errorResponse " + errorResponse );
                            // The raw error text is parsed leniently into TokenErrorResult; read
                            // or parse failures are caught below and only printed.
                            TokenErrorResult errorResult = new com.google.gson.GsonBuilder().setLenient().create().fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without an error object, has no code to act on
                            if (errorResult == null || errorResult.getError() == null) {
                                return;
                            }
                            AppLogger.verbose("getError "  + errorResult.getError().getMessage() );
                            // 401: the token has expired, refresh it and retry
                            if( errorResult.getError().getCode() == 401 ){

                                // refreshToken calls getRestaurants itself after a successful
                                // refresh, so nothing more happens here.
                                refreshToken();
                            }

                        } catch (IOException | JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    else if(response != null && result != null) {
                        AppLogger.verbose("Response "+response.body().toString());

                        // Code 1000 in the success object is the only outcome that leaves this
                        // screen; other codes show the error message in a dialog.
                        if (result.getSuccess() != null && result.getSuccess().getCode() == 1000) {
                            AppLogger.debug(result.getSuccess().getCode() + "");
                            openHome(result);
                        } else {
                           String errorMessage =  result.getError().getMessage();

                            networkHelper.showErrorDialog(errorMessage);

                        }
                    }
                }

                @Override
                public void onFailure(Call<RestaurantListResult> call, Throwable t) {
                    // A network failure hides any progress and logs, with no retry, so the loader
                    // stays on screen.
                    networkHelper.hideProgress();
                    AppLogger.verbose( "onFailure " + t.getMessage() );

                }
            });
        }
    }

    /**
     * Sends the stored token to the refresh endpoint under the same connection check as
     * getRestaurants. On code 1000 it either logs out, when the returned customer has
     * userDeletedFlag 1, or saves the returned token and calls getRestaurants again with
     * pageNumber.
     */
    void refreshToken() {
        if (!AppUtils.checkConnectionOrPrompt(this)) {
            PreferenceStore store = BratalorApplication.getInstance().getPreferences();
            Map<String, String> refreshParams = new HashMap<>();
            refreshParams.put(PrefKeys.token, store.getString("token", ""));
            RetrofitClient
                    .getApiService(this)
                    .refreshToken(refreshParams).enqueue(new Callback<RefreshTokenResult>() {
                @Override
                public void onResponse(Call<RefreshTokenResult> call, Response<RefreshTokenResult> response) {
                    AppLogger.verbose("Response " + response.body());
                    RefreshTokenResult result = response.body();

                    if (response != null && result != null) {

                        if (result.getSuccess() != null && result.getSuccess().getCode() == 1000) {

                            CustomerLogin customerDetails = result.getCustomer();

                            if(customerDetails.getUserDeletedFlag() == 1){
                                logout();
                            }
                            else{
                                // Storing the token under the same key the refresh reads means a
                                // later refresh sends this newer token.
                                BratalorApplication.getInstance().getPreferences().putString("token", customerDetails.getToken());
                                getRestaurants(pageNumber);
                            }

                        } else {
                            String errorMessage =  result.getError().getMessage();
                            networkHelper.showErrorDialog(errorMessage);

                        }
                    }
                }

                @Override
                public void onFailure(Call<RefreshTokenResult> call, Throwable t) {
                    AppLogger.verbose( "onFailure " + t.getMessage() );
                    networkHelper.hideProgress();
                }
            });
        }
    }

    /**
     * Posts a single getRestaurants call on a Handler after delayMillis; the runnable and handler
     * are kept so onDestroy can cancel it.
     */
    private void scheduleLoad() {
        refreshRunnable = new Runnable(){
            @Override
            public void run() {
                getRestaurants(pageNumber);
            }
        };
        handler = new Handler();
        handler.postDelayed(refreshRunnable, delayMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null){
            // Removing the runnable stops a request from being sent after the screen is gone, for
            // example when the user backs out during the two-second wait.
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Signs the customer out: every preference is wiped except the language choice, which is read
     * first and written back, the in-memory cart is emptied, the FCM token deletion service is
     * started and SplashActivity is opened in a fresh task.
     */
    void logout(){

        PreferenceStore store = BratalorApplication.getInstance().getPreferences();

        String languageType = BratalorApplication.getInstance().getPreferences().getString(PrefKeys.languageType, "ar");

        BratalorApplication.getInstance().getPreferences().clearAll();

        store.putString(PrefKeys.languageType, languageType);

        // The cart and its restaurant live in the Application and outlive this activity, so they are reset
        // here as well.
        BratalorApplication.getInstance().getItems().clear();
        BratalorApplication.getInstance().setCartRestaurantId(null);

        // delete the FCM token
        startService(new Intent(this, DeleteTokenService.class));

        Intent splashActivityIntent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, so back from the splash cannot reach
        // screens opened while signed in.
        splashActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(splashActivityIntent);
        finish();


    }
}
