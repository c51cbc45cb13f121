/*
 * Shows the signed-in customer's profile and saved places from the shared preference store, and
 * sends each tapped row to its editor screen. setupViews binds the views and listeners once, and
 * onResume fills them each time, so values that other screens write to prefs appear on return.
 * Sign-out asks the server first. Only a success code or an error body reaches logout, which wipes
 * local state except the language and restarts the app at the splash screen.
 */
package com.bratalor.orderingapp.account;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.SplashActivity;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.fcm.DeleteTokenService;
import com.bratalor.orderingapp.model.SignOutResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The account screen: name, email, mobile number and the saved home and work places, all read
 * from prefs whenever the screen shows. Each row opens its editor; a saved profile is passed back
 * to AccountFragment as RESULT_OK so that its header refreshes.
 */
public class MyAccountActivity extends BaseActivity {

    private TextView nameView, emailView, mobileView, homeAddressView, workAddressView;
    /**
     * Application-wide preference store, taken in setupViews, which must run before onResume reads
     * from it.
     */
    private PreferenceStore prefs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void setupViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The title is drawn by the custom tvActionBarTitle view, so the toolbar's own title is
        // hidden while the up arrow stays.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvActionBarTitle)).setText(R.string.my_account);

        prefs = BratalorApplication.getInstance().getPreferences();
        nameView = (TextView) findViewById(R.id.tvName);
        emailView = (TextView) findViewById(R.id.tvEmail);
        mobileView = (TextView) findViewById(R.id.tvMobile);
        homeAddressView = (TextView) findViewById(R.id.tvHomeAddress);
        workAddressView = (TextView) findViewById(R.id.tvWorkAddress);

        // The activity itself is the click listener; onClick first lets BaseActivity handle the
        // click, then dispatches on the view id.
        findViewById(R.id.llProfile).setOnClickListener(this);
        findViewById(R.id.llMobileNumber).setOnClickListener(this);
        findViewById(R.id.llHomeAddress).setOnClickListener(this);
        findViewById(R.id.llWorkAddress).setOnClickListener(this);
        findViewById(R.id.tvSignOut).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The editors write prefs and finish, so every return shows the current values.
        nameView.setText(prefs.getString(PrefKeys.firstName, "") + " " + prefs.getString(PrefKeys.lastName, ""));
        emailView.setText(prefs.getString(PrefKeys.email, ""));
        mobileView.setText(prefs.getString(PrefKeys.mobileNumber, ""));
        // Home and work rows read the same pref layout and differ only in the key prefix passed to
        // savedPlace.
        homeAddressView.setText(savedPlace("home"));
        workAddressView.setText(savedPlace("work"));
    }

    /**
     * The landmark ("homeLandmark"/"workLandmark"), followed by "homeAddress"/"workAddress" when
     * that holds something else ("city , area" after AddAddressActivity; login screens store the
     * landmark there too). Empty leaves the row's hint.
     */
    private String savedPlace(String title) {
        String landmark = prefs.getString(title + "Landmark", "");
        String address = prefs.getString(title + "Address", "");
        // Worked example: landmark "Block 4" and address "City , Area" give "Block 4\nCity ,
        // Area"; if the address is empty or is also "Block 4", only "Block 4" is shown, so no line
        // is repeated.
        if (address.equals("") || address.equals(landmark)) {
            return landmark;
        }
        // With no landmark but an address, the address alone is returned, so no leading blank line
        // appears.
        return landmark.equals("") ? address : landmark + "\n" + address;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.llProfile:
                // Request code 101 is matched in onActivityResult to pass the saved profile on.
                startActivityForResult(new Intent(this, EditMyAccountActivity.class), 101);
                break;
            case R.id.llMobileNumber: {
                // Sends the new number on to verification.
                Intent intent = new Intent(this, ChangeNumberActivity.class);
                intent.putExtra("isFromAccount", true);
                startActivity(intent);
                break;
            }
            case R.id.llHomeAddress:
                openDeliveryLocation("home");
                break;
            case R.id.llWorkAddress:
                openDeliveryLocation("work");
                break;
            case R.id.tvSignOut:
                signOut();
                break;
        }
    }

    private void openDeliveryLocation(String whichAddress) {
        // Passes "home" or "work", the same prefixes savedPlace reads, as the whichAddress extra.
        Intent intent = new Intent(this, NewDeliveryLocationActivity.class);
        intent.putExtra("whichAddress", whichAddress);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved profile is passed on to AccountFragment (its request 101).
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Tells the server to end the session, then signs out here. An error body (an expired token
     * among them) also signs out, as the session is unusable; another code shows the message.
     */
    void signOut() {
        // The request is sent only when checkConnectionOrPrompt returns false; otherwise nothing
        // happens here.
        if (!AppUtils.checkConnectionOrPrompt(this)) {
            networkHelper.showProgress(getResources().getString(R.string.action_loading));
            Map<String, String> params = new HashMap<>();
            // The stored device token goes with the sign-out request; an empty string is sent when
            // none is stored.
            params.put(PrefKeys.deviceToken, prefs.getString(PrefKeys.deviceToken, ""));
            RetrofitClient.getApiService(this).signOut(params).enqueue(new Callback<SignOutResult>() {
                @Override
                public void onResponse(Call<SignOutResult> call, Response<SignOutResult> response) {
                    networkHelper.hideProgress();
                    SignOutResult result = response.body();
                    // An error body or success code 1000 leads to logout. A body with only an
                    // error object shows its message, and a null body with no error body does
                    // nothing.
                    if (response.errorBody() != null || (result != null && result.getSuccess() != null
                            && result.getSuccess().getCode() == 1000)) {
                        logout();
                    } else if (result != null && result.getError() != null) {
                        networkHelper.showErrorDialog(result.getError().getMessage());
                    }
                }

                @Override
                public void onFailure(Call<SignOutResult> call, Throwable t) {
                    // On a network failure the progress is hidden and the failure only logged, so
                    // the user stays signed in on this screen.
                    networkHelper.hideProgress();
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });
        }
    }

    /**
     * The steps of HomeActivity.logout: clear prefs but the language, empty the cart, drop the
     * push token and restart at the splash on a cleared task.
     */
    void logout() {
        // The language is read before clearAll and written back after it, so the chosen language
        // survives sign-out; "ar" is the fallback when none is stored.
        String language = prefs.getString(PrefKeys.languageType, "ar");
        prefs.clearAll();
        prefs.putString(PrefKeys.languageType, language);

        // Empties the in-memory cart held by the application object, along with its restaurant
        // name and id, so the next session starts with no cart.
        BratalorApplication.getInstance().getItems().clear();
        BratalorApplication.getInstance().setCartRestaurantName(null);
        BratalorApplication.getInstance().setCartRestaurantId(null);
        startService(new Intent(this, DeleteTokenService.class));

        Intent intent = new Intent(this, SplashActivity.class);
        // These flags start the splash on a fresh task and remove every existing activity, so back
        // cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
