/*
 * Sends a password-reset request for a phone number and moves the user on to mobile verification
 * when it succeeds. Tapping send checks that the field is not blank. It then builds a request from
 * the picked dial code, the typed number and a language code, and posts it through the Retrofit
 * API service. A progress dialog is shown before the call and hidden in both callbacks. On success
 * code 1000 the returned token and the full number are stored and verification starts; any other
 * outcome shows an error dialog and leaves this screen open.
 */
package com.bratalor.orderingapp.user;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.model.CustomerLogin;
import com.bratalor.orderingapp.model.ForgotPasswordResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity {
  /**
   * Shows the loading dialog and the error dialogs; it is created in setupViews, so it is null
   * before then.
   */
  private AppUtils progressHelper;
  private EditText phoneEditText;
  /**
   * Holds the dial code from the country picker. Its trimmed text is joined to the phone number
   * with one space, both in the request and in the stored mobileNumber.
   */
  private TextView countryCodeText;
  private LinearLayout countryLayout;
  private ImageView countryFlagView;

  @Override protected int getLayoutId() {
    return R.layout.activity_forgot_password;
  }

  @Override protected void setupViews() {
    progressHelper = new AppUtils(ForgotPasswordActivity.this);
    setupToolbar();
    TextView sendText = (TextView) findViewById(R.id.tvSend);
    TextView logInText = (TextView) findViewById(R.id.tvLogIn);
    phoneEditText = (EditText) findViewById(R.id.etPhone);
    countryCodeText = (TextView) findViewById(R.id.tvCountryCode);
    countryLayout = (LinearLayout) findViewById(R.id.llCountry);
    countryFlagView = (ImageView) findViewById(R.id.ivCountry);

    // The activity itself listens for all three clicks, and onClick routes them by view id.
    countryLayout.setOnClickListener(this);
    AppUtils.setEditTextGravity(phoneEditText);
    sendText.setOnClickListener(this);
    logInText.setOnClickListener(this);
  }

  private void setupToolbar() {
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    // The Up arrow this enables is handled in onOptionsItemSelected as a back press.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((TextView) findViewById(R.id.tvActionBarTitle)).setText(R.string.forgot_password);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  private void validatePhoneNumber() {
    // Only a blank number is rejected, e.g. "  " trims to "" and shows the dialog; any other text
    // goes straight to the request with no format check.
    if (phoneEditText.getText().toString().trim().equals(
        "")) {
      progressHelper.showErrorDialog(
          getResources().getString(R.string.enter_phone_number));
    } else {
      requestPasswordReset();
    }
  }

  void requestPasswordReset() {
    // The request is built and sent only when this check returns false; otherwise nothing happens
    // here.
    if (!AppUtils.checkConnectionOrPrompt(ForgotPasswordActivity.this)) {
      progressHelper.showProgress(getResources().getString(R.string.action_loading));
      Map<String, String> params = new HashMap<>();
      PreferenceStore preferences = BratalorApplication.getInstance().getPreferences();
      // Dial code and number are joined by one space, e.g. "+1" and " 5550100 " become "+1
      // 5550100".
      params.put(PrefKeys.mobileNumber,
          countryCodeText.getText().toString().trim() + " " + phoneEditText.getText()
              .toString()
              .trim());
      // The stored languageType is sent, lowercased and trimmed. The fallback given to getString
      // is the device language when it is "en" or "ar", and "ar" otherwise, so a French device
      // with nothing stored sends "ar".
      params.put(PrefKeys.language, preferences.getString(PrefKeys.languageType,
              Locale.getDefault().getLanguage().equalsIgnoreCase("en")
                  || Locale.getDefault().getLanguage().equalsIgnoreCase("ar") ? Locale.getDefault()
                  .getLanguage() : "ar")
          .toLowerCase()
          .trim());

      RetrofitClient.getApiService(ForgotPasswordActivity.this)
          .forgetPassword(params)
          .enqueue(new Callback<ForgotPasswordResult>() {
            @Override public void onResponse(Call<ForgotPasswordResult> call,
                Response<ForgotPasswordResult> response) {
              AppLogger.verbose("Response " + response.body());
              // Progress is hidden before any branch, so it never stays over an error dialog or
              // the next screen.
              progressHelper.hideProgress();
              ForgotPasswordResult forgotPasswordResult = response.body();

              if (response == null || forgotPasswordResult == null) {
                progressHelper.showErrorDialog(getString(R.string.error_try_again));
              } else {
                // success

                if (forgotPasswordResult.getSuccess() != null
                    && forgotPasswordResult.getSuccess().getCode() == 1000) {
                  // Code 1000 is the only success value; any other code, or a missing success
                  // object, leads to the server's error message.
                  CustomerLogin customerLogin = forgotPasswordResult.getCustomer();
                  PreferenceStore preferences =
                      BratalorApplication.getInstance().getPreferences();

                  preferences.putString("token", customerLogin.getToken());
                  // The stored mobileNumber includes the dial code, while the phoneNumber extra
                  // below holds only the typed digits.
                  preferences.putString("mobileNumber",
                      countryCodeText.getText().toString().trim()
                          + " "
                          + phoneEditText.getText().toString().trim());

                  Intent intent =
                      new Intent(ForgotPasswordActivity.this, MobileVerificationActivity.class);
                  // The value 2 tells the verification screen that it was opened from the
                  // forgot-password path; LoginActivity passes 1.
                  intent.putExtra("isFromRegister", 2);
                  intent.putExtra("phoneNumber", phoneEditText.getText().toString().trim());
                  startActivity(intent);
                  // Finishing means back from verification does not return to this screen.
                  finish();
                } else {
                  // request failed - show error from server
                  String error = forgotPasswordResult.getError().getMessage();
                  progressHelper.showErrorDialog(error);
                }
              }
            }

            @Override public void onFailure(Call<ForgotPasswordResult> call, Throwable t) {
              // other error - network or server
              AppLogger.verbose("onFailure " + t.getMessage());
              progressHelper.hideProgress();
              // A transport failure gets the same generic retry message as an empty body.
              progressHelper.showErrorDialog(getString(R.string.error_try_again));
            }
          });
    }
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.tvSend:
        validatePhoneNumber();
        break;
      case R.id.tvLogIn:
        // The log-in link only closes this screen, returning to whatever opened it.
        finish();
        break;
      case R.id.llCountry:
        showCountryPicker();
        break;
    }
  }

  private void showCountryPicker() {

    final com.country.picker.dialog.CountryPicker picker =
        com.country.picker.dialog.CountryPicker.newInstance(getString(R.string.title_select_country), this);
    // The dialog is shown before its listener is attached; the listener is only used once a
    // country is chosen.
    picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
    picker.setListener(new com.country.picker.listener.CountryPickerListener() {
      @Override
      public void onSelectCountry(String name, String code, String dialCode, int drawableId) {

        AppLogger.debug(
            "name:" + name + "\n dialCode:" + dialCode + "\n flag:" + drawableId);
        // The flag and the dial code are updated together, and the dial code is what
        // requestPasswordReset later puts in front of the number.
        countryFlagView.setImageResource(drawableId);

        // show the selected dial code
        countryCodeText.setText(dialCode + "");
        // dismiss the dialog
        picker.dismiss();
      }
    });
  }
}
