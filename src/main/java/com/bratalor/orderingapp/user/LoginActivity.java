/*
 * Signs a user in with a dial code, phone number and password, then routes them according to their
 * account state. A log-in tap validates both fields and shows progress. It then gets a location
 * through the inherited location flow and asks for phone-state and Wi-Fi-state permissions. After
 * that it fills the shared loginParams map with credentials, device data and optional coordinates,
 * and posts it. On success code 1000 the customer profile, notification settings, language and
 * home/work landmarks are written to preferences before the next screen is chosen: account editing
 * for migrated users, mobile verification when the OTP is unverified, city and area selection when
 * no area is set, and home otherwise. Errors show an alert with a failed log-in title.
 */
package com.bratalor.orderingapp.user;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.account.EditMyAccountActivity;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.Address;
import com.bratalor.orderingapp.model.CustomerLogin;
import com.bratalor.orderingapp.model.LoginResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.DefaultConfig;
import com.bratalor.orderingapp.util.LocationBaseActivity;
import com.bratalor.orderingapp.util.PermissionHelper;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends LocationBaseActivity {
  private EditText phoneEditText;
  private EditText passwordEditText;
  /**
   * Kept across attempts, so each submit overwrites the same keys. A submit without coordinates
   * drops those of an earlier one.
   */
  private Map<String, String> loginParams = new HashMap<>();
  /**
   * Handles the phone-state and Wi-Fi-state request; it is created in setupViews and receives
   * every permission result whose code is not the location one.
   */
  private PermissionHelper permissionHelper;
  /**
   * Its trimmed dial code is joined with one space to the phone number sent under the email key.
   */
  private TextView countryCodeText;
  private LinearLayout countryLayout;
  private ImageView countryFlagView;

  @Override protected int getLayoutId() {
    return R.layout.activity_login;
  }

  @Override protected void setupViews() {
    setupToolbar();

    permissionHelper = new PermissionHelper(this);

    TextView signUpText = (TextView) findViewById(R.id.tvRegister);
    TextView forgotPasswordText = (TextView) findViewById(R.id.tvForgotPassword);
    TextView logInText = (TextView) findViewById(R.id.tvLogIn);
    phoneEditText = (EditText) findViewById(R.id.etPhone);
    passwordEditText = (EditText) findViewById(R.id.etPassword);
    countryCodeText = (TextView) findViewById(R.id.tvCountryCode);
    countryLayout = (LinearLayout) findViewById(R.id.llCountry);
    countryFlagView = (ImageView) findViewById(R.id.ivCountry);

    countryLayout.setOnClickListener(this);
    AppUtils.setEditTextGravity(phoneEditText);
    AppUtils.setEditTextGravity(passwordEditText);
    signUpText.setOnClickListener(this);
    forgotPasswordText.setOnClickListener(this);
    logInText.setOnClickListener(this);
  }

  /**
   * Called by the inherited location flow that ensureLocationAccess starts; the location is saved
   * in lastLocation, so later taps skip the lookup and reuse it.
   */
  @Override public void onLocationReceived(Location location) {
    lastLocation = location;

    AppLogger.debug("onCurrentLocationChanged  getLatitude >> "
        + lastLocation.getLatitude()
        + " getLongitude >> "
        + lastLocation.getLongitude());
    // Coordinates are sent only when accuracy is 50 or better, e.g. 30 gives true and 80 gives
    // false; the permission step comes next either way.
    requestPhonePermissions(!(lastLocation.getAccuracy() > 50));
  }

  @Override public void onLocationPermissionDenied() {
    // Without location permission the login still goes ahead, only without coordinates.
    requestPhonePermissions(false);
  }

  private void setupToolbar() {
    Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.toolbar);

    setSupportActionBar(actionBarToolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((TextView) findViewById(R.id.tvActionBarTitle)).setText(R.string.log_in);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void requestPhonePermissions(boolean withLocation) {
    // submitLogin reads the IMEI and MAC address, and it runs only after both of these permissions
    // are granted.
    permissionHelper.requestPermissions(
        new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE },
        new PermissionHelper.PermissionCallback() {
          @Override public void onGranted() {
            submitLogin(withLocation);
          }

          @Override public void onDenied() {
            // Denial hides the progress that onClick started; otherwise the dialog would stay up
            // with no request pending.
            networkHelper.hideProgress();
            networkHelper.showToast(getString(R.string.need_permission), Toast.LENGTH_LONG);
          }
        });
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // request code 10 is handled by the base class
    if (requestCode == locationPermissionRequestCode) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } else if (permissionHelper != null) {
      permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  void sendLoginRequest() {
    // The call is sent only when this check returns false; the other branch just hides the
    // progress started in onClick.
    if (!AppUtils.checkConnectionOrPrompt(LoginActivity.this)) {
      RetrofitClient.getApiService(LoginActivity.this)
          .login(loginParams)
          .enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
              AppLogger.verbose("Response " + response.body());
              // Progress is hidden first, so no later branch leaves it showing.
              networkHelper.hideProgress();
              LoginResult loginResult = response.body();

              if (response == null || loginResult == null) {
                networkHelper.showAlertDialog(getString(R.string.title_log_in_failed),
                    getString(R.string.error_try_again));
              } else {
                // success

                if (loginResult.getSuccess() != null
                    && loginResult.getSuccess().getCode() == 1000) {
                  CustomerLogin customerLogin = loginResult.getCustomer();
                  PreferenceStore preferences =
                      BratalorApplication.getInstance().getPreferences();
                  // The whole profile is written before any routing, so every screen opened below
                  // can read it from preferences.
                  preferences.putString("email", customerLogin.getEmail());
                  preferences.putString("firstName", customerLogin.getFirstName());
                  preferences.putString("lastName", customerLogin.getLastName());
                  preferences.putString("mobileNumber",
                      customerLogin.getMobileNumber().trim());
                  preferences.putString("image", customerLogin.getImage());
                  preferences.putString("token", customerLogin.getToken());
                  preferences.putBoolean("otpVerified", customerLogin.isOtpVerified());
                  preferences.putString("customerAreaId",
                      customerLogin.getCustomerAreaId());
                  preferences.putString("customerAreaName",
                      customerLogin.getCustomerAreaName());
                  preferences.putString("customerCityId",
                      customerLogin.getCustomerCityId());
                  preferences.putString("customerCityName",
                      customerLogin.getCustomerCityName());

                  preferences.putString("referralCode", customerLogin.getReferralCode());

                  preferences.putBoolean(PrefKeys.marketingNotification,
                      customerLogin.isMarketingNotification());
                  preferences.putBoolean(PrefKeys.marketingSMS,
                      customerLogin.isMarketingSMS());
                  preferences.putBoolean(PrefKeys.marketingEmail,
                      customerLogin.isMarketingEmail());

                  preferences.putBoolean(PrefKeys.statusNotification,
                          customerLogin.isStatusNotification());
                  preferences.putBoolean(PrefKeys.statusSMS,
                          customerLogin.isStatusSMS());
                  preferences.putBoolean(PrefKeys.statusEmail,
                          customerLogin.isStatusEmail());

                  preferences.putString(PrefKeys.languageType,
                      customerLogin.getLanguage());
                  // Runs after languageType is stored, so the locale follows the language returned
                  // by the server.
                  BratalorApplication.getInstance().applyLocale();

                  if (customerLogin.getAddress().size() > 0) {
                    // Titles are matched case-insensitively to "home" and "work"; other titles are
                    // ignored, and when two addresses share a title the later one's landmark wins.
                    for (Address address : customerLogin.getAddress()) {
                      if (address.getTitle()
                          .toLowerCase()
                          .toString()
                          .equalsIgnoreCase("home")) {
                        preferences.putString("homeLandmark", address.getLandmark());
                      } else if (address.getTitle()
                          .toLowerCase()
                          .toString()
                          .equalsIgnoreCase("work")) {
                        preferences.putString("workLandmark", address.getLandmark());
                      }
                    }
                  }
                  // A migrated flag of 1 takes priority over OTP and area checks; the user goes to
                  // account editing with isFromRegister 1, and this screen closes.
                  if (customerLogin.getMigratedFlag() == 1) {
                    Intent editMyAccountActivity =
                        new Intent(LoginActivity.this, EditMyAccountActivity.class);
                    editMyAccountActivity.putExtra("isFromRegister", 1);
                    startActivityForResult(editMyAccountActivity, 101);

                    finish();
                  } else {
                    if (customerLogin.isOtpVerified()) {
                      // A null or empty area id sends the user to city and area selection with all
                      // cities, areas and saved addresses. This screen stays open, and isLogin is
                      // not set on this path.
                      if (customerLogin.getCustomerAreaId() == null
                          || customerLogin.getCustomerAreaId().length() <= 0) {
                        Intent cityAreaIntent =
                            new Intent(LoginActivity.this, CityAreaActivity.class);
                        cityAreaIntent.putParcelableArrayListExtra("allCityData",
                            loginResult.getCites());
                        cityAreaIntent.putParcelableArrayListExtra("allAreaData",
                            loginResult.getAreas());

                        cityAreaIntent.putParcelableArrayListExtra("allSavedAddressData",
                            loginResult.getCustomer().getAddress());

                        // Suggestion lists are attached only when non-empty, so the receiving
                        // screen must cope with those extras being absent.
                        if (loginResult.getCitySuggestList().size() > 0) {
                          cityAreaIntent.putParcelableArrayListExtra("suggestedCityData",
                              loginResult.getCitySuggestList());
                        }
                        if (loginResult.getAreaSuggestList().size() > 0) {
                          cityAreaIntent.putParcelableArrayListExtra("suggestedAreaData",
                              loginResult.getAreaSuggestList());
                        }
                        startActivity(cityAreaIntent);
                      } else {
                        Intent sendIntent =
                            new Intent(LoginActivity.this, HomeActivity.class);
                        // Both flags clear the whole task, so back from home cannot return to
                        // login.
                        sendIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(sendIntent);

                        // isLogin is set to true only on this path, where OTP is verified and an
                        // area is known.
                        preferences.putBoolean("isLogin", true);
                      }
                    } else {
                      // otp not verified start mobile verification
                      Intent verificationIntent =
                          new Intent(LoginActivity.this, MobileVerificationActivity.class);
                      // An unverified OTP opens verification with isFromRegister 1, the value for
                      // this path; the forgot-password screen passes 2.
                      verificationIntent.putExtra("isFromRegister", 1);
                      startActivity(verificationIntent);
                      finish();
                    }
                  }
                } else {
                  // login failed-show error from server
                  String error = loginResult.getError().getMessage();
                  networkHelper.showAlertDialog(getString(R.string.title_log_in_failed),
                      error);
                }
              }
            }

            @Override public void onFailure(Call<LoginResult> call, Throwable t) {
              // other error - network or server
              AppLogger.verbose("onFailure " + t.getMessage());
              networkHelper.hideProgress();
              // Network or parsing failures get the same generic retry message as an empty body.
              networkHelper.showAlertDialog(getString(R.string.title_log_in_failed),
                  getString(R.string.error_try_again));
            }
          });
    } else {
      networkHelper.hideProgress();
    }
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.tvRegister:
        startActivity(new Intent(this, RegisterActivity.class));
        break;
      case R.id.tvForgotPassword:
        startActivity(new Intent(this, ForgotPasswordActivity.class));
        break;
      case R.id.tvLogIn:
        // Progress starts here. It is hidden by the permission denial, the response or the failure
        // callback, or when there is no connection.
        if (validateInput()) {
          networkHelper.showProgress(getResources().getString(R.string.action_loading));
          if (lastLocation == null) {
            // With no saved location, the inherited flow ends in onLocationReceived or
            // onLocationPermissionDenied, and both continue to the permission step.
            ensureLocationAccess();
          } else {
            // A saved location is reused, with the same accuracy limit of 50 as in
            // onLocationReceived.
            requestPhonePermissions(!(lastLocation.getAccuracy() > 50));
          }
        }
        break;
      case R.id.llCountry:
        showCountryPicker();
        break;
    }
  }

  private void submitLogin(boolean withLocation) {
    PreferenceStore preferences = BratalorApplication.getInstance().getPreferences();
    // The server key is email, but the value is dial code plus phone, e.g. "+1 5550100".
    loginParams.put(PrefKeys.email,
        countryCodeText.getText().toString().trim() + " " + phoneEditText.getText().toString().trim());
    loginParams.put(PrefKeys.password, passwordEditText.getText().toString().trim());
    // An empty device token is sent when none has been stored.
    loginParams.put(PrefKeys.deviceToken,
        preferences.getString(PrefKeys.deviceToken, ""));
    loginParams.put(PrefKeys.deviceType, DefaultConfig.platform);
    loginParams.put(PrefKeys.deviceModel, AppUtils.getDeviceName(LoginActivity.this));
    loginParams.put(PrefKeys.deviceId, AppUtils.getAndroidId(LoginActivity.this));
    loginParams.put(PrefKeys.macAddress, AppUtils.getMacAddress(this));
    loginParams.put(PrefKeys.osVersion, AppUtils.getSdkVersion(LoginActivity.this));
    loginParams.put(PrefKeys.appVersion, AppUtils.getAppVersionName(LoginActivity.this));
    loginParams.put(PrefKeys.imei, AppUtils.getImei(LoginActivity.this));
    // Unlike the forgot-password screen, the fallback language here is always "ar", whatever the
    // device language is.
    loginParams.put(PrefKeys.language,
            preferences.getString(PrefKeys.languageType,
                    "ar").toLowerCase().trim());

    // Removing the keys matters because the map is shared between attempts; without it, an earlier
    // attempt's coordinates would be sent again.
    if (withLocation) {
      loginParams.put(PrefKeys.latitude, lastLocation.getLatitude() + "");
      loginParams.put(PrefKeys.longitude, lastLocation.getLongitude() + "");
    } else {
      loginParams.remove(PrefKeys.latitude);
      loginParams.remove(PrefKeys.longitude);
    }
    // log the request without the password
    Map<String, String> loggedParams = new HashMap<>(loginParams);
    loggedParams.remove(PrefKeys.password);
    AppLogger.debug(loggedParams.toString());

    // The request reads loginParams as filled above, so it must run after every put and remove.
    sendLoginRequest();
  }

  private boolean validateInput() {
    boolean isValid;
    String username = phoneEditText.getText().toString().trim();
    String password = passwordEditText.getText().toString().trim();
    // If either field is blank after trimming, e.g. password "  ", the whole form fails; focus
    // always moves to the phone field, even when only the password is empty.
    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
      isValid = false;
      phoneEditText.requestFocus();
      AppUtils.showToastShort(LoginActivity.this,
          getString(R.string.error_username_password_empty));
    } else {
      isValid = true;
    }
    return isValid;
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
        // The flag and the dial code change together; submitLogin reads this dial code when it
        // builds the request.
        countryFlagView.setImageResource(drawableId);

        // show the selected dial code
        countryCodeText.setText(dialCode + "");
        // dismiss the dialog
        picker.dismiss();
      }
    });
  }
}
