/*
 * Collects a one-time code and sends it to the server endpoint chosen by registerSource, together
 * with the phone number and, when available, an accurate location. The phone number comes from the
 * stored mobileNumber unless the intent carries a phoneNumber extra. The Done button and the
 * keyboard's done or enter action both show progress. If no location is cached yet, they first
 * call ensureLocationAccess, and onLocationReceived or onLocationPermissionDenied then carry the
 * flow to verifyCode. Server replies either move on to Home, city and area selection, password
 * creation or the previous screen, or show the server's message in an error dialog.
 */
package com.bratalor.orderingapp.user;

import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.account.ChangeNumberActivity;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.CustomerLogin;
import com.bratalor.orderingapp.model.ForgotPasswordOtpResult;
import com.bratalor.orderingapp.model.LoginResult;
import com.bratalor.orderingapp.model.ResendOtpResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.LocationBaseActivity;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen where the user enters an OTP. The "isFromRegister" extra picks the flow: 1 and 3 call
 * verifyOtp, 5 calls confirmProfileMigrated, and 2 verifies a forgot-password code. The same
 * extra picks which resend call is made.
 */
public class MobileVerificationActivity extends LocationBaseActivity {


    /**
     * Read at request time and trimmed, then sent as the otpCode parameter.
     */
    private EditText codeInput;
    private String phoneNumber;
    /**
     * Holds the isFromRegister extra, or 0 when it is absent. Values other than 1, 2, 3 and 5 make
     * verifyCode send nothing.
     */
    private int registerSource;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_verification;
    }

    @Override
    protected void setupViews() {
        setupToolbar();

        PreferenceStore preferenceStore = BratalorApplication.getInstance().getPreferences();
        phoneNumber = preferenceStore.getString("mobileNumber", "");
        AppLogger.verbose("phoneNumber " + phoneNumber);

        TextView resendText = (TextView) findViewById(R.id.tvResend);
        TextView changeNumberText = (TextView) findViewById(R.id.tvChangeNumber);
        TextView doneText = (TextView) findViewById(R.id.tvDone);

        codeInput = (EditText) findViewById(R.id.etCode);
        AppUtils.setEditTextGravity(codeInput);

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Java precedence groups this as (event present and key is ENTER) or (action is
                // DONE), so either a hardware enter key or the soft keyboard's done action starts
                // verification. Returning false leaves the event unconsumed for the default editor
                // handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    networkHelper.showProgress(getResources().getString(R.string.action_loading));
                    // This is the same gate as the Done button: without a cached location,
                    // verification waits for the location callbacks.
                    if (lastLocation == null)
                        ensureLocationAccess();
                    else
                        verifyCode();
                }
                return false;
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // Read once here. onClick reads the extra again for the resend choice.
            registerSource = intent.getIntExtra("isFromRegister", 0);
            // The forgot-password flow (source 2) hides the change-number link.
            if (registerSource == 2) {
                changeNumberText.setVisibility(View.GONE);
            }
            // An explicit phoneNumber extra takes precedence over the stored mobileNumber read
            // above.
            if (intent.getExtras().containsKey("phoneNumber")) {
                phoneNumber = intent.getStringExtra("phoneNumber");
            }
        }
        changeNumberText.setOnClickListener(this);
        resendText.setOnClickListener(this);
        doneText.setOnClickListener(this);
    }

    // verifies the code through the endpoint that matches how this screen was opened
    private void verifyCode() {
        // Both branches apply the same accuracy test as the login options screen: coordinates are
        // sent only with a cached fix of 50 m or better. A null location or one at 75 m gives
        // false, one at 20 m gives true. Source 5 also goes to verifyOtp, which then switches
        // endpoint.
        if (registerSource == 1 || registerSource == 3 || registerSource == 5)
            verifyOtp(lastLocation != null && !(lastLocation.getAccuracy() > 50));
        else if (registerSource == 2)
            verifyForgotPasswordOtp(lastLocation != null && !(lastLocation.getAccuracy() > 50));

    }

    @Override
    public void onLocationReceived(Location location) {
        // The fix is cached so verifyCode and the request builders can read it.
        lastLocation = location;

        AppLogger.debug("onCurrentLocationChanged " + " getLatitude >> " + lastLocation.getLatitude() + " getLongitude >> " + lastLocation.getLongitude());
        verifyCode();
    }

    @Override
    public void onLocationPermissionDenied() {
        // Without location permission, verification still runs. lastLocation is still null here,
        // so no coordinates are sent.
        verifyCode();
    }


    /**
     * Hides the action bar's built-in title and shows the verify_mobile string in the layout's own
     * title view instead.
     */
    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tvTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        tvTitle.setText(R.string.verify_mobile);
    }


    /**
     * Handles sources 1, 3 and 5. withLocation may be true only when lastLocation is non-null,
     * because the coordinates are then read, and verifyCode ensures this.
     */
    void verifyOtp(final boolean withLocation) {
        // A true result from checkConnectionOrPrompt abandons the request and closes the progress
        // the caller opened.
        if (networkHelper.checkConnectionOrPrompt(this)) {
            networkHelper.hideProgress();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put(PrefKeys.otpCode, codeInput.getText().toString().trim());
        if (withLocation) {
            params.put(PrefKeys.latitude, "" + lastLocation.getLatitude());
            params.put(PrefKeys.longitude, "" + lastLocation.getLongitude());
        }
        params.put(PrefKeys.mobileNumber, phoneNumber);

        Call<LoginResult> call;

        // Source 5 posts to confirmProfileMigrated. Both endpoints take the same parameters and
        // return a LoginResult, so one callback serves either.
        if (registerSource == 5)
            call = RetrofitClient.getApiService(this).confirmProfileMigrated(params);
        else
            call = RetrofitClient.getApiService(this).verifyOtp(params);

        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                AppLogger.verbose("Response " + response.body());
                // Progress is closed first, so every reply path clears it.
                networkHelper.hideProgress();
                LoginResult loginResult = response.body();
                if (response != null && loginResult != null) {
                    if (loginResult.getSuccess() != null && loginResult.getSuccess().getCode() == 1000) {
                        // Only sources 1 and 5 complete the login here. Source 3 instead returns
                        // to the screen that opened this one through onBackPressed.
                        if (registerSource == 1 || registerSource == 5) {
                            // When a customer is returned, its area and city are saved, isLogin is
                            // set to true, and Home starts as a new task with the back stack
                            // cleared.
                            if (loginResult.getCustomer() != null) {
                                CustomerLogin customerLogin = loginResult.getCustomer();
                                PreferenceStore preferenceStore = BratalorApplication.getInstance().getPreferences();
                                preferenceStore.putString("customerAreaId", customerLogin.getCustomerAreaId());
                                preferenceStore.putString("customerAreaName", customerLogin.getCustomerAreaName());
                                preferenceStore.putString("customerCityId", customerLogin.getCustomerCityId());
                                preferenceStore.putString("customerCityName", customerLogin.getCustomerCityName());
                                preferenceStore.putBoolean("isLogin", true);

                                Intent intent = new Intent(MobileVerificationActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                // Without a customer, city and area selection opens only when both
                                // lists are non-empty; 3 cities and 0 areas, for example, opens
                                // nothing. Suggestion lists are attached only when they hold
                                // entries.
                                if (loginResult.getAreas().size() > 0 && loginResult.getCites().size() > 0) {
                                    Intent intent = new Intent(MobileVerificationActivity.this, CityAreaActivity.class);
                                    intent.putParcelableArrayListExtra("allCityData", loginResult.getCites());
                                    intent.putParcelableArrayListExtra("allAreaData", loginResult.getAreas());
                                    if (loginResult.getCitySuggestList().size() > 0)
                                        intent.putParcelableArrayListExtra("suggestedCityData", loginResult.getCitySuggestList());
                                    if (loginResult.getAreaSuggestList().size() > 0)
                                        intent.putParcelableArrayListExtra("suggestedAreaData", loginResult.getAreaSuggestList());

                                    startActivity(intent);
                                }
                            }
                        } else
                            onBackPressed();

                    } else {
                        // Any reply without success code 1000 shows the server's own error
                        // message.
                        String errorString = loginResult.getError().getMessage();
                        networkHelper.showErrorDialog(errorString);
                    }
                } else {
                    // A missing body falls back to the generic try-again message.
                    networkHelper.showErrorDialog(getString(R.string.error_try_again));
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                AppLogger.verbose("onFailure " + t.getMessage());
                networkHelper.hideProgress();
                networkHelper.showErrorDialog(getString(R.string.error_try_again));
            }
        });

    }

    /**
     * Handles source 2: the same code, location and phone parameters go to verifyPasswordOtp
     * instead.
     */
    void verifyForgotPasswordOtp(final boolean withLocation) {
        if (networkHelper.checkConnectionOrPrompt(this)) {
            networkHelper.hideProgress();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put(PrefKeys.otpCode, codeInput.getText().toString().trim());
        if (withLocation) {
            params.put(PrefKeys.latitude, "" + lastLocation.getLatitude());
            params.put(PrefKeys.longitude, "" + lastLocation.getLongitude());
        }
        params.put(PrefKeys.mobileNumber, phoneNumber);

        Call<ForgotPasswordOtpResult> call = RetrofitClient.getApiService(this).verifyPasswordOtp(params);
        call.enqueue(new Callback<ForgotPasswordOtpResult>() {
            @Override
            public void onResponse(Call<ForgotPasswordOtpResult> call, Response<ForgotPasswordOtpResult> response) {
                AppLogger.verbose("Response " + response.body());
                networkHelper.hideProgress();
                ForgotPasswordOtpResult forgotPasswordOtpResult = response.body();
                if (response != null && forgotPasswordOtpResult != null) {
                    if (forgotPasswordOtpResult.getSuccess() != null && forgotPasswordOtpResult.getSuccess().getCode() == 1000) {

                        // On success, the password screen opens and this one is finished, so back
                        // does not return to code entry.
                        Intent intent = new Intent(MobileVerificationActivity.this, CreatePasswordActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        String errorString = forgotPasswordOtpResult.getError().getMessage();
                        networkHelper.showErrorDialog(errorString);
                    }
                } else {
                    networkHelper.showErrorDialog(getString(R.string.error_try_again));
                }
            }

            @Override
            public void onFailure(Call<ForgotPasswordOtpResult> call, Throwable t) {
                AppLogger.verbose("onFailure " + t.getMessage());
                networkHelper.hideProgress();
                networkHelper.showErrorDialog(getString(R.string.error_try_again));
            }
        });

    }


    /**
     * Resends the code for every source except 2. Unlike the verify paths, it opens progress
     * itself, after the connection check, so a failed check leaves no dialog to close.
     */
    void resendOtp() {
        if (networkHelper.checkConnectionOrPrompt(this)) {
            return;
        }
        networkHelper.showProgress(getResources().getString(R.string.action_loading));

        HashMap<String, String> params = new HashMap<>();


        Call<ResendOtpResult> call = RetrofitClient.getApiService(this).resendOtp(params);
        call.enqueue(new Callback<ResendOtpResult>() {
            @Override
            public void onResponse(Call<ResendOtpResult> call, Response<ResendOtpResult> response) {
                AppLogger.verbose("Response " + response.body());
                networkHelper.hideProgress();
                ResendOtpResult resendOtpResult = response.body();
                if (response != null && resendOtpResult != null) {
                    String errorString = "";
                    // The server's message is shown in the same dialog whether the reply is a
                    // success or an error; errorString holds whichever one applies.
                    if (resendOtpResult.getSuccess() != null && resendOtpResult.getSuccess().getCode() == 1000) {
                        errorString = resendOtpResult.getSuccess().getMessage();
                    } else {
                        errorString = resendOtpResult.getError().getMessage();
                    }
                    networkHelper.showErrorDialog(errorString);
                } else {
                    networkHelper.showErrorDialog(getString(R.string.error_try_again));
                }
            }

            @Override
            public void onFailure(Call<ResendOtpResult> call, Throwable t) {
                AppLogger.verbose("onFailure " + t.getMessage());
                networkHelper.hideProgress();
                networkHelper.showErrorDialog(getString(R.string.error_try_again));
            }
        });

    }

    /**
     * Forgot-password counterpart of resendOtp (source 2). It posts to resendOtpPassword and
     * handles the reply the same way.
     */
    void resendPasswordOtp() {
        if (networkHelper.checkConnectionOrPrompt(this)) {
            return;
        }
        networkHelper.showProgress(getResources().getString(R.string.action_loading));

        HashMap<String, String> params = new HashMap<>();


        Call<ResendOtpResult> call = RetrofitClient.getApiService(this).resendOtpPassword(params);
        call.enqueue(new Callback<ResendOtpResult>() {
            @Override
            public void onResponse(Call<ResendOtpResult> call, Response<ResendOtpResult> response) {
                AppLogger.verbose("Response " + response.body());
                networkHelper.hideProgress();
                ResendOtpResult resendOtpResult = response.body();
                if (response != null && resendOtpResult != null) {
                    String errorString = "";
                    if (resendOtpResult.getSuccess() != null && resendOtpResult.getSuccess().getCode() == 1000) {
                        errorString = resendOtpResult.getSuccess().getMessage();
                    } else {
                        errorString = resendOtpResult.getError().getMessage();
                    }
                    networkHelper.showErrorDialog(errorString);
                } else {
                    networkHelper.showErrorDialog(getString(R.string.error_try_again));
                }
            }

            @Override
            public void onFailure(Call<ResendOtpResult> call, Throwable t) {
                AppLogger.verbose("onFailure " + t.getMessage());
                networkHelper.hideProgress();
                networkHelper.showErrorDialog(getString(R.string.error_try_again));
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvResend:
                // Reads the extra again instead of registerSource. Both hold the same value,
                // because setupViews stored this extra into registerSource.
                int fromRegister = getIntent().getIntExtra("isFromRegister", 0);
                if (fromRegister == 2)
                    resendPasswordOtp();
                else
                    resendOtp();
                break;
            case R.id.tvChangeNumber:
                // Opens ChangeNumberActivity without finishing this screen, so back returns here.
                startActivity(new Intent(this, ChangeNumberActivity.class));
                break;
            case R.id.tvDone:
                // Done follows the same path as the keyboard action: progress first, then either a
                // location request or verifyCode.
                networkHelper.showProgress(getResources().getString(R.string.action_loading));
                if (lastLocation == null)
                    ensureLocationAccess();
                else
                    verifyCode();
                break;
        }
    }
}
