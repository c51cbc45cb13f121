/*
 * Shows the start screen with a looping full-screen background video and three entry points:
 * account creation, password login and Facebook login. The Facebook path runs in a fixed order.
 * The Facebook SDK result comes in through onActivityResult and the callback manager, and the
 * listener parses the JSON profile into facebookData. Next a location is obtained if none is
 * cached, phone and Wi-Fi state permissions are requested, and only then does loginWithServer post
 * the profile with device details. The server reply is saved into the shared PreferenceStore and
 * decides whether the user goes to Home, city and area selection, OTP verification or
 * registration.
 */
package com.bratalor.orderingapp.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.CallbackManager;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.callback.ResultCallback;
import com.bratalor.orderingapp.social.FacebookLoginHelper;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.Address;
import com.bratalor.orderingapp.model.CustomerLogin;
import com.bratalor.orderingapp.model.FacebookData;
import com.bratalor.orderingapp.model.LoginResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.DefaultConfig;
import com.bratalor.orderingapp.util.LocationBaseActivity;
import com.bratalor.orderingapp.util.PermissionHelper;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * lastLocation, networkHelper and ensureLocationAccess are inherited from LocationBaseActivity,
 * together with the location callbacks overridden below.
 */
public class LoginOptionsActivity extends LocationBaseActivity {

    private TextView createAccountText, logInText;
    private LinearLayout facebookLayout;
    private VideoView videoView;
    private FacebookLoginHelper facebookLoginHelper;
    private CallbackManager callbackManager;
    /**
     * Profile parsed from the Facebook response. It must be set before loginWithServer runs,
     * because that method reads its id and email. It is also passed to RegisterActivity when the
     * server answers with error code 1017.
     */
    private FacebookData facebookData;
    /**
     * Created in setupViews. onRequestPermissionsResult forwards every non-location result to it,
     * so the callback given in requestPermissionsAndLogin can fire.
     */
    private PermissionHelper permissionHelper;

    private int loginState = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_options;
    }

    @Override
    protected void setupViews() {
        permissionHelper = new PermissionHelper(this);
        createAccountText = (TextView) findViewById(R.id.tvCreateAccount);
        facebookLayout = (LinearLayout) findViewById(R.id.llFacebook);
        logInText = (TextView) findViewById(R.id.tvLogIn);
        videoView = (VideoView) findViewById(R.id.vvBratalor);

        // The view's layout size is set to the display's pixel size, for example 1080 by 1920 on
        // such a screen, so the video covers the whole display.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        videoView.getLayoutParams().height = dm.heightPixels;
        videoView.getLayoutParams().width = dm.widthPixels;

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set once the player is prepared, because the MediaPlayer only exists
                // from that point; each new preparation after startBackgroundVideo sets the URI
                // sets it again.
                mp.setLooping(true);
            }
        });

        facebookLoginHelper = new FacebookLoginHelper(LoginOptionsActivity.this,callbackManager);
        // Receives the Facebook profile as a JSON string, which Gson maps onto FacebookData before
        // the login chain continues.
        facebookLoginHelper.setListener(new ResultCallback() {
            @Override
            public void onResult(final String response) {
                AppLogger.debug("onComplete : "+response);
                InputStream is = new ByteArrayInputStream(response.getBytes());
                Gson gson = new Gson();
                Reader reader = new InputStreamReader(is);
                facebookData = gson.fromJson(reader, FacebookData.class);
                AppLogger.debug("facebookModel.id : " + facebookData.getId());
                AppLogger.debug("facebookModel.name : " + facebookData.getName());
                AppLogger.debug("facebookModel.link : " + facebookData.getLink());
                AppLogger.debug("facebookModel.email : " + facebookData.getEmail());
                // Progress shown here is hidden by whichever later step ends the chain: a denied
                // permission, a failed connection check or the server reply.
                networkHelper.showProgress(getResources().getString(R.string.action_loading));
                // Without a cached location, ensureLocationAccess is called, and
                // onLocationReceived or onLocationPermissionDenied below carry the login on. With
                // a cached fix, the test is the same as in onLocationReceived: an accuracy of 35 m
                // gives true and 120 m gives false.
                if (lastLocation == null)
                    ensureLocationAccess();
                else
                    requestPermissionsAndLogin(!(lastLocation.getAccuracy() > 50));
            }
        });

        // onActivityResult forwards every activity result to the manager returned here.
        callbackManager = facebookLoginHelper.registerCallback();

        createAccountText.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        logInText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the video is reloaded from the raw resource and restarted
        // whenever the screen comes back into view.
        startBackgroundVideo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands results to the Facebook callback manager, which setupViews must already have
        // assigned.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLocationReceived(Location location) {
        // The fix is cached so loginWithServer can read its coordinates later.
        lastLocation = location;

        AppLogger.debug("onCurrentLocationChanged " + " getLatitude >> " + lastLocation.getLatitude() + " getLongitude >> " + lastLocation.getLongitude());

        // coordinates are only sent when the fix is accurate to 50 m or better
        requestPermissionsAndLogin(!(lastLocation.getAccuracy() > 50));
    }

    @Override
    public void onLocationPermissionDenied() {

        // With location denied, the login still proceeds, but without latitude and longitude.
        requestPermissionsAndLogin(false);
    }

    /**
     * Second gate before the server call: phone state and Wi-Fi state permissions must be granted
     * before loginWithServer, which also collects IMEI and MAC address values through AppUtils. On
     * denial, the progress opened by the Facebook listener is hidden, a long toast asks for the
     * permission, and no login is sent.
     */
    private void requestPermissionsAndLogin(final boolean hasLocation) {
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE
        };
        permissionHelper.requestPermissions(permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                loginWithServer(hasLocation);
            }

            @Override
            public void onDenied() {
                networkHelper.hideProgress();
                networkHelper.showToast(getString(R.string.need_permission), Toast.LENGTH_LONG);
            }
        });

    }

    /**
     * Splits permission results by request code. The base activity's location code goes to super,
     * and every other code goes to permissionHelper. The null check covers a result that arrives
     * before setupViews has created the helper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // request code 10 belongs to the location handling of the base activity
        if (requestCode == locationPermissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startBackgroundVideo() {
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.currymango));

        MediaController mediaController = new MediaController(this);

        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.start();

        // no playback controls on the background video
        videoView.setMediaController(null);
    }

    /**
     * Posts the Facebook id and email with device details to the facebookLogin endpoint.
     * withLocation may be true only when lastLocation is non-null, because the coordinates are
     * then read. Every caller meets this: the listener checks for null, onLocationReceived sets
     * the field first, and onLocationPermissionDenied passes false.
     */
    void loginWithServer(final boolean withLocation) {
        // A true result from checkConnectionOrPrompt ends the attempt here, so the progress opened
        // by the Facebook listener is closed before returning.
        if (networkHelper.checkConnectionOrPrompt(this)) {
            networkHelper.hideProgress();
            return;
        }
        final PreferenceStore preferenceStore = BratalorApplication.getInstance().getPreferences();

        Map<String, String> params = new HashMap<>();
        params.put(PrefKeys.customerFacebookId, facebookData.getId());
        params.put(PrefKeys.email, facebookData.getEmail());
        params.put(PrefKeys.deviceType, DefaultConfig.platform);
        // The empty string is the fallback passed for a device token that was never stored.
        params.put(PrefKeys.deviceToken, preferenceStore.getString(PrefKeys.deviceToken, ""));
        params.put(PrefKeys.deviceModel, AppUtils.getDeviceName(this));
        params.put(PrefKeys.deviceId, AppUtils.getAndroidId(this));
        params.put(PrefKeys.macAddress, AppUtils.getMacAddress(this));
        params.put(PrefKeys.osVersion, AppUtils.getSdkVersion(this));
        params.put(PrefKeys.appVersion, AppUtils.getAppVersionName(this));
        params.put(PrefKeys.imei, AppUtils.getImei(this));
        if (withLocation) {
            // Coordinates are sent as strings built by concatenation, so 25.2048 becomes
            // "25.2048".
            params.put(PrefKeys.latitude, "" + lastLocation.getLatitude());
            params.put(PrefKeys.longitude, "" + lastLocation.getLongitude());
        }
        // The stored language type is sent. Its fallback is the device language only when that is
        // en or ar, and ar otherwise: a device set to fr falls back to ar, one set to en keeps en.
        // The result is lowercased and trimmed, so a stored " AR" is sent as "ar".
        params.put(PrefKeys.language, preferenceStore.getString(PrefKeys.languageType, !Locale.getDefault().getLanguage().equalsIgnoreCase("en") && !Locale.getDefault().getLanguage().equalsIgnoreCase("ar") ? "ar" : Locale.getDefault().getLanguage()).toLowerCase().trim());

        Call<LoginResult> call = RetrofitClient.getApiService(this).facebookLogin(params);
        call.enqueue(new retrofit2.Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                AppLogger.verbose("Response " + response.body());
                // Progress is hidden before any branch, so every reply clears it, including an
                // unrecognised error code.
                networkHelper.hideProgress();
                LoginResult loginResult = response.body();
                if (response != null && loginResult != null) {
                    // Code 1000 copies the customer profile, area and city, and contact and
                    // notification settings into the shared PreferenceStore, where other screens
                    // read them; MobileVerificationActivity, for example, reads mobileNumber.
                    if (loginResult.getSuccess() != null && loginResult.getSuccess().getCode() == 1000) {
                        CustomerLogin customerLogin = loginResult.getCustomer();
                        preferenceStore.putString("email", customerLogin.getEmail());
                        preferenceStore.putString("firstName", customerLogin.getFirstName());
                        preferenceStore.putString("lastName", customerLogin.getLastName());
                        preferenceStore.putString("mobileNumber", customerLogin.getMobileNumber().trim());
                        preferenceStore.putString("image", customerLogin.getImage());
                        preferenceStore.putString("token", customerLogin.getToken());
                        preferenceStore.putBoolean("otpVerified", customerLogin.isOtpVerified());
                        preferenceStore.putString("customerAreaId", customerLogin.getCustomerAreaId());
                        preferenceStore.putString("customerAreaName", customerLogin.getCustomerAreaName());
                        preferenceStore.putString("customerCityId", customerLogin.getCustomerCityId());
                        preferenceStore.putString("customerCityName", customerLogin.getCustomerCityName());
                        preferenceStore.putString("referralCode", customerLogin.getReferralCode());
                        // Only addresses titled home or work, compared without regard to case,
                        // store their landmark. If two home entries arrive, the later one
                        // overwrites the earlier.
                        if (customerLogin.getAddress().size()>0){
                            for (Address address : customerLogin.getAddress()) {
                                if (address.getTitle().toLowerCase().equalsIgnoreCase("home")){
                                    preferenceStore.putString("homeLandmark", address.getLandmark());
                                }else if (address.getTitle().toLowerCase().equalsIgnoreCase("work")){
                                    preferenceStore.putString("workLandmark", address.getLandmark());
                                }
                            }
                        }
                        preferenceStore.putBoolean(PrefKeys.marketingNotification, customerLogin.isMarketingNotification());
                        preferenceStore.putBoolean(PrefKeys.marketingSMS, customerLogin.isMarketingSMS());
                        preferenceStore.putBoolean(PrefKeys.marketingEmail, customerLogin.isMarketingEmail());
                        preferenceStore.putBoolean(PrefKeys.statusNotification, customerLogin.isStatusNotification());
                        preferenceStore.putBoolean(PrefKeys.statusSMS, customerLogin.isStatusSMS());
                        preferenceStore.putBoolean(PrefKeys.statusEmail, customerLogin.isStatusEmail());
                        // The server's language replaces the locally stored choice and is written
                        // before applyLocale is called.
                        preferenceStore.putString(PrefKeys.languageType, customerLogin.getLanguage());
                        BratalorApplication.getInstance().applyLocale();
                        // Routing works as follows. Verified with a non-empty area id goes to
                        // Home. Verified without one goes to city and area selection, carrying the
                        // server's city, area and saved address lists. Unverified goes to OTP
                        // entry.
                        if (customerLogin.isOtpVerified()) {

                            if (customerLogin.getCustomerAreaId() != null && customerLogin.getCustomerAreaId().length() > 0) {
                                Intent intent = new Intent(LoginOptionsActivity.this, HomeActivity.class);
                                // NEW_TASK combined with CLEAR_TASK starts Home in a fresh task
                                // and removes this screen and everything below it from the back
                                // stack. isLogin is written just after.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                preferenceStore.putBoolean("isLogin", true);

                            } else {
                                // This screen is not finished here, so pressing back in city and
                                // area selection returns to it.
                                Intent intent = new Intent(LoginOptionsActivity.this, CityAreaActivity.class);
                                intent.putExtra("allCityData",loginResult.getCites());
                                intent.putExtra("allAreaData",loginResult.getAreas());
                                intent.putParcelableArrayListExtra("allSavedAddressData",loginResult.getCustomer().getAddress());
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(LoginOptionsActivity.this, MobileVerificationActivity.class);
                            // Source value 1 makes the verification screen call verifyOtp
                            // and route to Home or city/area selection on success.
                            intent.putExtra("isFromRegister", 1);
                            startActivity(intent);
                            // Finishing here means back from the verification screen does not
                            // return to the login options.
                            finish();
                        }
                    } else if (loginResult.getError().getCode() == 1017) {
                        // Error code 1017 opens registration prefilled with the Facebook profile.
                        // Any other error code ends with only the progress hidden.
                        Intent intent = new Intent(LoginOptionsActivity.this, RegisterActivity.class);
                        intent.putExtra("facebookData", facebookData);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                AppLogger.verbose("onFailure " + t.getMessage());
                // A transport failure only closes the progress; no message is shown.
                networkHelper.hideProgress();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // The base activity handles the click first, then the view id picks the screen. Unknown
        // ids match no case and do nothing.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.tvCreateAccount:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.llFacebook:
                // Starts the Facebook login chain that the listener in setupViews continues.
                facebookLoginHelper.loginWithPermissions();
                break;

            case R.id.tvLogIn:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }


}
