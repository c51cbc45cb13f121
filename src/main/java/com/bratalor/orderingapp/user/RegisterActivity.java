/*
 * Collects the details for a new customer account, optionally prefilled from Facebook data passed
 * in the intent, validates them and posts them to the sign-up API. Tapping register runs
 * validateInputs, shows progress, then either uses a known location or calls ensureLocationAccess;
 * onClick, onLocationReceived and onLocationPermissionDenied all call requestPermissions with a
 * flag saying whether the location is accurate enough to send. A granted permission request calls
 * buildRegisterParams, which fills the shared registerParams map and calls sendRegisterRequest. On
 * success the profile and token are saved to PreferenceStore and mobile verification opens. Focus
 * and text listeners restyle the rows, hints and error labels as the user types.
 */
package com.bratalor.orderingapp.user;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.account.help.HelpDetailActivity;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.model.CustomerLogin;
import com.bratalor.orderingapp.model.FacebookData;
import com.bratalor.orderingapp.model.RegisterResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.DefaultConfig;
import com.bratalor.orderingapp.util.LocationBaseActivity;
import com.bratalor.orderingapp.util.PermissionHelper;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.bratalor.orderingapp.util.PrefKeys;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance of the activity serves as the TextWatcher and the focus listener for all five
 * inputs, so each callback first works out which view fired before acting.
 */
public class RegisterActivity extends LocationBaseActivity implements TextWatcher, View.OnFocusChangeListener {

    private View firstNameRow, lastNameRow, emailRow, passwordRow, phoneRow;
    private TextView mobileText;
    private TextView firstNameError, lastNameError, emailError, phoneError, passwordError;
    private EditText firstNameInput, lastNameInput, emailInput, passwordInput, phoneInput;
    private TextInputLayout firstNameLayout, lastNameLayout, emailLayout, passwordLayout;
    /**
     * Holds the result of the last validateInputs run. A failed check sets it to false and a fully
     * passing run sets it to true, so the returned value always matches the latest checks.
     */
    private boolean valid = false;
    /**
     * Reused across register attempts rather than rebuilt, so buildRegisterParams overwrites every
     * key each time and must remove any key it does not want sent.
     */
    private Map<String, String> registerParams = new HashMap<>();
    private FacebookData facebookData;
    private LinearLayout countryLayout;
    private ImageView countryFlag;
    private TextView countryCodeText;
    /**
     * Null until onLocationReceived stores a fix. onClick reads it to choose between asking for
     * location and going straight to the permission request.
     */
    protected Location location;
    /**
     * Created in setupViews. onRequestPermissionsResult checks it for null because a permission
     * result could arrive before that.
     */
    private PermissionHelper permissionHelper;

    /**
     * Supplies the layout resource whose view ids setupViews looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Looks up every view, attaches this activity as the click, focus and text-change listener,
     * and then prefills from Facebook data. The listeners must be attached before
     * prefillFromFacebook sets text, because setText then triggers onTextChanged.
     */
    @Override
    protected void setupViews() {
        setupToolbar();

        permissionHelper = new PermissionHelper(this);

        TextView btnRegister = (TextView) findViewById(R.id.tvRegister);
        TextView tvTNC = (TextView) findViewById(R.id.tvTNC);
        TextView tvPP = (TextView) findViewById(R.id.tvPrivacyPolicy);

        firstNameRow = findViewById(R.id.vFirstName);
        lastNameRow = findViewById(R.id.vLastName);
        emailRow = findViewById(R.id.vEmail);
        passwordRow = findViewById(R.id.vPassword);
        phoneRow = findViewById(R.id.vPhone);
        mobileText = (TextView) findViewById(R.id.tvMobile);

        firstNameError = (TextView) findViewById(R.id.tvFirstNameError);
        lastNameError = (TextView) findViewById(R.id.tvLastNameError);
        emailError = (TextView) findViewById(R.id.tvEmailError);
        phoneError = (TextView) findViewById(R.id.tvPhoneError);
        passwordError = (TextView) findViewById(R.id.tvPasswordError);

        firstNameInput = (EditText) findViewById(R.id.etFirstName);
        firstNameInput.setOnFocusChangeListener(this);
        lastNameInput = (EditText) findViewById(R.id.etLastName);
        lastNameInput.setOnFocusChangeListener(this);
        emailInput = (EditText) findViewById(R.id.etEmail);
        emailInput.setOnFocusChangeListener(this);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        passwordInput.setOnFocusChangeListener(this);
        phoneInput = (EditText) findViewById(R.id.etPhone);
        phoneInput.setOnFocusChangeListener(this);

        firstNameLayout = (TextInputLayout) findViewById(R.id.tilFirstName);
        lastNameLayout = (TextInputLayout) findViewById(R.id.tilLastName);
        emailLayout = (TextInputLayout) findViewById(R.id.tilEmail);
        passwordLayout = (TextInputLayout) findViewById(R.id.tilPassword);

        countryLayout = (LinearLayout) findViewById(R.id.llCountry);
        countryFlag = (ImageView) findViewById(R.id.ivCountry);
        countryCodeText = (TextView) findViewById(R.id.tvCountryCode);

        // The country row and the three text links share onClick, which switches on the view id.
        countryLayout.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvTNC.setOnClickListener(this);
        tvPP.setOnClickListener(this);

        // Every input uses the same watcher; onTextChanged hides only the error label of the field
        // being edited.
        firstNameInput.addTextChangedListener(this);
        lastNameInput.addTextChangedListener(this);
        emailInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

        // This default lets buildRegisterParams call getId without a null check when no Facebook
        // extra arrives. prefillFromFacebook replaces it when the extra is present.
        facebookData = new FacebookData();

        AppUtils.setEditTextGravity(emailInput);
        AppUtils.setEditTextGravity(firstNameInput);
        AppUtils.setEditTextGravity(lastNameInput);
        AppUtils.setEditTextGravity(passwordInput);
        AppUtils.setEditTextGravity(phoneInput);

        // Runs last so the hint labels are computed from the final text, whether or not Facebook
        // data was supplied.
        prefillFromFacebook();
    }

    /**
     * Fills the name and email fields from a FacebookData extra, if one exists, then sets each
     * floating hint to match whether its field has text. For a name of "Ana Maria Lopez", split
     * gives three parts, so the first name becomes "Ana" and the last name "Maria"; a single-word
     * name leaves the last name empty.
     */
    private void prefillFromFacebook() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("facebookData")) {
            facebookData = (FacebookData) bundle.getSerializable("facebookData");
            String[] name = facebookData.getName().split(" ");
            firstNameInput.setText(name[0]);
            lastNameInput.setText(name.length > 1 ? name[1] : "");
            emailInput.setText(facebookData.getEmail());
        }

        // Applies the same hint rule as onFocusChange for an unfocused field: the caps label when
        // the field holds non-blank text, the plain label when it is empty or only spaces.
        if (firstNameInput.getText().toString().trim().length() > 0) {
            firstNameLayout.setHint(getResources().getString(R.string.first_name_caps));
        } else {
            firstNameLayout.setHint(getResources().getString(R.string.first_name));
        }

        if (lastNameInput.getText().toString().trim().length() > 0) {
            lastNameLayout.setHint(getResources().getString(R.string.last_name_caps));
        } else {
            lastNameLayout.setHint(getResources().getString(R.string.last_name));
        }

        if (emailInput.getText().toString().trim().length() > 0) {
            emailLayout.setHint(getResources().getString(R.string.email));
        } else {
            emailLayout.setHint(getResources().getString(R.string.email_hint_name));
        }
    }


    /**
     * Uses the layout's own toolbar as the action bar. The built-in title is hidden and the custom
     * title TextView shows the register string, while the home arrow is shown for
     * onOptionsItemSelected to handle.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        tvTitle.setText(getString(R.string.register));
    }

    /**
     * The toolbar home arrow acts like the back button. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        switch (id) {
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

    /**
     * Posts registerParams to the sign-up endpoint asynchronously. Both callbacks hide the
     * progress first, because onClick showed it before the permission step and it must not be left
     * on screen.
     */
    void sendRegisterRequest() {
        // The registration request goes out only when checkConnectionOrPrompt returns false. When
        // it returns true, nothing is sent and the progress shown in onClick is hidden.
        if (!networkHelper.checkConnectionOrPrompt(this)) {
            RetrofitClient.getApiService(this)
                    .signUp(registerParams)
                    .enqueue(new Callback<RegisterResult>() {
                        @Override
                        public void onResponse(Call<RegisterResult> call, Response<RegisterResult> response) {

                            AppLogger.verbose("Response " + response.body());
                            networkHelper.hideProgress();
                            RegisterResult registerResult = response.body();

                            // A missing body or response falls through to the generic retry
                            // message instead of the server's error text.
                            if (response != null && registerResult != null) {
                                // Only a success object whose code is 1000 counts as a completed
                                // registration. Any other body, including one with no success
                                // object, is shown as the server's error message.
                                if (registerResult.getSuccess() != null &&
                                    registerResult.getSuccess().getCode() == 1000) {
                                    CustomerLogin customer = registerResult.getCustomer();

                                    // Stores the trimmed form values as they are when the response
                                    // arrives, plus the referral code and token from the returned
                                    // customer, so later screens can read the signed-up user from
                                    // preferences.
                                    PreferenceStore preferences =
                                            BratalorApplication.getInstance().getPreferences();
                                    preferences.putString("email",
                                            emailInput.getText().toString().trim());
                                    preferences.putString("firstName",
                                            firstNameInput.getText().toString().trim());
                                    preferences.putString("lastName",
                                            lastNameInput.getText().toString().trim());
                                    // Saved as dial code, a space, then the number. A "+20" code
                                    // with "1001234567" becomes "+20 1001234567", while the
                                    // request itself sent the code and the number as separate
                                    // parameters.
                                    preferences.putString("mobileNumber",
                                            countryCodeText.getText().toString().trim() + " "
                                                    + phoneInput.getText().toString().trim());
                                    preferences.putString("referralCode",
                                            customer.getReferralCode());
                                    preferences.putString("token", customer.getToken());

                                    // The extra isFromRegister = 1 tells
                                    // MobileVerificationActivity that it was opened from this
                                    // flow.
                                    Intent intent = new Intent(RegisterActivity.this,
                                            MobileVerificationActivity.class);
                                    intent.putExtra("isFromRegister", 1);
                                    startActivity(intent);
                                    // Finishing removes the registration form from the back stack,
                                    // so back from verification does not return to an already
                                    // submitted form.
                                    RegisterActivity.this.finish();
                                } else {
                                    String message = registerResult.getError().getMessage();
                                    networkHelper.showErrorDialog(message);
                                }
                            } else {
                                networkHelper.showErrorDialog(getString(R.string.error_try_again));
                            }
                        }

                        // Network or conversion failures never show the exception text to the
                        // user, only the generic retry message; the exception message goes to the
                        // verbose log.
                        @Override
                        public void onFailure(Call<RegisterResult> call, Throwable t) {
                            AppLogger.verbose("onFailure " + t.getMessage());
                            networkHelper.hideProgress();
                            networkHelper.showErrorDialog(getString(R.string.error_try_again));
                        }
                    });
        } else {
            networkHelper.hideProgress();
        }
    }

    /**
     * Handles the register button, the terms and privacy links and the country row. Registration
     * continues asynchronously through location and permission callbacks, so this method returns
     * before any request is sent.
     */
    @Override
    public void onClick(View v) {
        // The superclass gets the click first, so any handling it does for these views runs before
        // the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvRegister:
                if (validateInputs()) {
                    // The progress shown here must be hidden on every exit: onDenied, onResponse,
                    // onFailure and the no-connection exit each call hideProgress.
                    networkHelper.showProgress(
                            getResources().getString(R.string.action_signing_up));
                    // checking location permissions
                    if (location == null) {
                        // location will be requested and permissions will be handled in received location callback
                        ensureLocationAccess();
                    } else {
                        // A fix counts as exact when its accuracy radius is 50 or less. An
                        // accuracy of 30 gives true and coordinates are sent; 80 gives false and
                        // they are left out.
                        boolean exactLocation = !(location.getAccuracy() > 50);
                        requestPermissions(exactLocation);
                    }
                }

                break;

            // Both links open HelpDetailActivity with the same title and header, and a slug string
            // that selects the content.
            case R.id.tvTNC:
                Intent tncIntent = new Intent(this, HelpDetailActivity.class);
                tncIntent.putExtra("title",
                        RegisterActivity.this.getString(R.string.terms_and_conditions));
                tncIntent.putExtra("header",
                        RegisterActivity.this.getString(R.string.terms_and_conditions));
                tncIntent.putExtra("slug",
                        RegisterActivity.this.getString(R.string.terms_and_conditions_slug));
                startActivity(tncIntent);
                break;

            case R.id.tvPrivacyPolicy:
                Intent ppIntent = new Intent(this, HelpDetailActivity.class);
                ppIntent.putExtra("title",
                        RegisterActivity.this.getString(R.string.privacy_policy));
                ppIntent.putExtra("header",
                        RegisterActivity.this.getString(R.string.privacy_policy));
                ppIntent.putExtra("slug",
                        RegisterActivity.this.getString(R.string.privacy_policy_slug));
                startActivity(ppIntent);
                break;

            // The dial code chosen here is what buildRegisterParams sends as the area code.
            case R.id.llCountry:
                showCountryPicker();
                break;

            default:
                break;
        }
    }

    /**
     * Highlights the focused field's row in the accent color and returns it to dark gray on blur.
     * When focus leaves a text field, its hint goes back to the plain label if the field is blank;
     * the phone field recolors its mobile label instead of changing a hint.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etFirstName:
                if (hasFocus) {
                    firstNameRow.setBackgroundColor(
                            ContextCompat.getColor(this, R.color.colorAccent));
                    firstNameLayout.setHint(getResources().getString(R.string.first_name_caps));
                } else {
                    firstNameRow.setBackgroundColor(
                            ContextCompat.getColor(this, R.color.color_gray_dark));
                    if (firstNameInput.getText().toString().trim().length() > 0) {
                        firstNameLayout.setHint(getResources().getString(R.string.first_name_caps));
                    } else {
                        firstNameLayout.setHint(getResources().getString(R.string.first_name));
                    }
                }
                break;

            case R.id.etLastName:
                if (hasFocus) {
                    lastNameRow.setBackgroundColor(
                            ContextCompat.getColor(this, R.color.colorAccent));
                    lastNameLayout.setHint(getResources().getString(R.string.last_name_caps));
                } else {
                    lastNameRow.setBackgroundColor(
                            ContextCompat.getColor(this, R.color.color_gray_dark));
                    if (lastNameInput.getText().toString().trim().length() > 0) {
                        lastNameLayout.setHint(getResources().getString(R.string.last_name_caps));
                    } else {
                        lastNameLayout.setHint(getResources().getString(R.string.last_name));
                    }
                }
                break;

            // Unlike the other fields, email keeps the same label while focused or filled and
            // switches to a separate hint string only when left empty.
            case R.id.etEmail:
                if (hasFocus) {
                    emailRow.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                    emailLayout.setHint(getResources().getString(R.string.email));
                } else {
                    emailRow.setBackgroundColor(
                            ContextCompat.getColor(this, R.color.color_gray_dark));
                    if (emailInput.getText().toString().trim().length() > 0) {
                        emailLayout.setHint(getResources().getString(R.string.email));
                    } else {
                        emailLayout.setHint(getResources().getString(R.string.email_hint_name));
                    }
                }
                break;

            case R.id.etPassword:
                if (hasFocus) {
                    passwordRow.setBackgroundColor(
                            ContextCompat.getColor(this, R.color.colorAccent));
                    passwordLayout.setHint(getResources().getString(R.string.password_caps));
                } else {
                    passwordRow.setBackgroundColor(
                            ContextCompat.getColor(this, R.color.color_gray_dark));
                    if (passwordInput.getText().toString().trim().length() > 0) {
                        passwordLayout.setHint(getResources().getString(R.string.password_caps));
                    } else {
                        passwordLayout.setHint(getResources().getString(R.string.password));
                    }
                }
                break;

            case R.id.etPhone:
                if (hasFocus) {
                    phoneRow.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                    mobileText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                } else {
                    phoneRow.setBackgroundColor(
                            ContextCompat.getColor(this, R.color.color_gray_dark));
                    mobileText.setTextColor(
                            ContextCompat.getColor(this, R.color.color_gray_dark));
                }
                break;

            default:
                break;
        }
    }


    /**
     * Asks for phone-state and Wi-Fi-state permissions before any device identifiers are read. The
     * flag is only carried through to buildRegisterParams, so a caller may pass true only when
     * location is non-null.
     */
    private void requestPermissions(final boolean useLocation) {
        String[] permissions;
        permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE};
        // The callback lets the permission flow finish later, from onRequestPermissionsResult,
        // before registration continues.
        permissionHelper.requestPermissions(permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                buildRegisterParams(useLocation);
            }

            @Override
            public void onDenied() {
                networkHelper.hideProgress();
                networkHelper.showToast(getString(R.string.need_permission),
                        Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Results are split by request code: the location request goes to the base activity's handling
     * and every other code goes to permissionHelper, which calls back onGranted or onDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode == locationPermissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, results);
        } else if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    /**
     * Copies the trimmed form values, device details and optional coordinates into registerParams,
     * then sends the request. It must run only after validateInputs has passed and the permissions
     * have been granted.
     */
    private void buildRegisterParams(boolean exactLocation) {
        PreferenceStore preferences = BratalorApplication.getInstance().getPreferences();
        // A missing Facebook id is sent as an empty string, so the key is always present in the
        // request.
        registerParams.put(PrefKeys.customerFacebookId,
                facebookData.getId() == null ? "" : facebookData.getId());
        registerParams.put(PrefKeys.firstName, firstNameInput.getText().toString().trim());
        registerParams.put(PrefKeys.lastName, lastNameInput.getText().toString().trim());
        registerParams.put(PrefKeys.email, emailInput.getText().toString().trim());
        // Taken from the country code label set by the country picker, not from the phone field.
        registerParams.put(PrefKeys.areaCode, countryCodeText.getText().toString().trim());
        registerParams.put(PrefKeys.mobileNumber, phoneInput.getText().toString().trim());
        // Falls back to an empty string when no device token has been stored.
        registerParams.put(PrefKeys.deviceToken, preferences.getString(PrefKeys.deviceToken, ""));
        registerParams.put(PrefKeys.password, passwordInput.getText().toString().trim());
        registerParams.put(PrefKeys.deviceModel, AppUtils.getDeviceName(this));
        registerParams.put(PrefKeys.deviceId, AppUtils.getAndroidId(this));
        registerParams.put(PrefKeys.osVersion, AppUtils.getSdkVersion(this));
        registerParams.put(PrefKeys.appVersion, AppUtils.getAppVersionName(this));
        registerParams.put(PrefKeys.macAddress, AppUtils.getMacAddress(this));
        registerParams.put(PrefKeys.imei, AppUtils.getImei(this));
        registerParams.put(PrefKeys.deviceType, DefaultConfig.platform);

        // Coordinates are sent only when the fix is exact. In the other case the keys are removed
        // so values from an earlier attempt in the reused map are not sent again.
        if (exactLocation) {
            registerParams.put(PrefKeys.latitude, "" + location.getLatitude());
            registerParams.put(PrefKeys.longitude, "" + location.getLongitude());
        } else {
            registerParams.remove(PrefKeys.latitude);
            registerParams.remove(PrefKeys.longitude);
        }

        // The language defaults to "ar" and takes the device language only when it is "en" or
        // "ar"; a stored language preference overrides both. A device set to "fr" with no stored
        // preference sends "ar", and one set to "en" sends "en".
        String lang = "ar";
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") ||
                Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            lang = Locale.getDefault().getLanguage();
        }
        registerParams.put(PrefKeys.language,
                preferences.getString(PrefKeys.languageType, lang).toLowerCase().trim());
        // Every path that reaches this call has passed validation and been granted permissions,
        // and the progress is still showing.
        sendRegisterRequest();
    }

    /**
     * Checks password, phone, email, last name, then first name, bottom of the form to top. Each
     * failure calls requestFocus, so the last failing check wins and focus ends on the topmost
     * invalid field: with a bad email and an empty first name, focus lands on the first name.
     */
    private boolean validateInputs() {
        String firstname = firstNameInput.getText().toString().trim();
        String lastname = lastNameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // An empty password and one under 6 characters both show the same too-short message.
        if (TextUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            passwordError.setText(getString(R.string.error_password_too_short));
            passwordError.setVisibility(View.VISIBLE);
            valid = false;
        } else if (password.length() < 6) {
            passwordInput.requestFocus();
            passwordError.setText(getString(R.string.error_password_too_short));
            passwordError.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (TextUtils.isEmpty(phone)) {
            phoneInput.requestFocus();
            phoneError.setText(getString(R.string.error_required));
            phoneError.setVisibility(View.VISIBLE);
            valid = false;
        }

        // Both an empty email and a badly formed one fail this single check and show the
        // required-field message.
        if (!AppUtils.isValidEmail(email)) {
            emailInput.requestFocus();
            emailError.setText(getString(R.string.error_required));
            emailError.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (TextUtils.isEmpty(lastname)) {
            lastNameInput.requestFocus();
            lastNameError.setText(getString(R.string.error_required));
            lastNameError.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (TextUtils.isEmpty(firstname)) {
            firstNameInput.requestFocus();
            firstNameError.setText(getString(R.string.error_required));
            firstNameError.setVisibility(View.VISIBLE);
            valid = false;
        }

        // The error labels are hidden together only when every rule passes. Otherwise, labels from
        // earlier failures stay visible until the user types in those fields.
        if (!TextUtils.isEmpty(firstname) && !TextUtils.isEmpty(lastname) &&
                AppUtils.isValidEmail(email) && !TextUtils.isEmpty(phone) &&
                !TextUtils.isEmpty(password) && password.length() >= 6) {
            firstNameError.setVisibility(View.INVISIBLE);
            lastNameError.setVisibility(View.INVISIBLE);
            emailError.setVisibility(View.INVISIBLE);
            phoneError.setVisibility(View.INVISIBLE);
            passwordError.setVisibility(View.INVISIBLE);
            valid = true;
        }

        // Returns the shared field; its value was set by the checks above, since a passing run
        // always sets it to true.
        return valid;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Clears a field's error label once the field holds at least one character. Clearing a field
     * back to empty does not show the label again; only the next validateInputs run does that.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            // The changed text is matched to its field by comparing the hash code of each input's
            // Editable with that of the text passed in.
            if (firstNameInput.getText().hashCode() == s.hashCode()) {
                firstNameError.setVisibility(View.INVISIBLE);
            } else if (lastNameInput.getText().hashCode() == s.hashCode()) {
                lastNameError.setVisibility(View.INVISIBLE);
            } else if (emailInput.getText().hashCode() == s.hashCode()) {
                emailError.setVisibility(View.INVISIBLE);
            } else if (phoneInput.getText().hashCode() == s.hashCode()) {
                phoneError.setVisibility(View.INVISIBLE);
            } else if (passwordInput.getText().hashCode() == s.hashCode()) {
                passwordError.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Stores the fix, logs its coordinates, and continues the register flow from the permission
     * step, using the same 50-or-less accuracy rule as onClick.
     */
    @Override
    public void onLocationReceived(Location location) {
        this.location = location;
        AppLogger.debug(
                "onCurrentLocationChanged" + "  getLatitude >> " + this.location.getLatitude()
                        + " getLongitude >> " + this.location.getLongitude());

        boolean exactLocation = !(this.location.getAccuracy() > 50);
        requestPermissions(exactLocation);
    }

    /**
     * Without location access, registration still goes ahead, but without coordinates.
     */
    @Override
    public void onLocationPermissionDenied() {
        AppLogger.verbose("onLocationPermissionDenied");
        // Passing false also keeps buildRegisterParams from reading location, which may still be
        // null on this path.
        requestPermissions(false);
    }

    /**
     * Opens the library country picker as a dialog fragment tagged COUNTRY_PICKER. The selection
     * updates the flag image and the dial code label that buildRegisterParams and the saved mobile
     * number read.
     */
    private void showCountryPicker() {
        final com.country.picker.dialog.CountryPicker picker = com.country.picker.dialog.CountryPicker.newInstance(getString(R.string.title_select_country), this);
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
        // The listener is attached after show; the selection callback needs it only once the user
        // picks a country.
        picker.setListener(new com.country.picker.listener.CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                AppLogger.debug("name:" + name + "\n dialCode:" + dialCode + "\n flag:" + flagDrawableResID);
                countryFlag.setImageResource(flagDrawableResID);
                // The dial code is stored exactly as the picker returns it, and registration sends
                // it as the area code.
                countryCodeText.setText("" + dialCode);
                picker.dismiss();
            }
        });

    }
}
