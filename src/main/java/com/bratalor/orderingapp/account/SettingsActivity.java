/*
 * Lets the user change notification preferences on six switches and pick a language, and sends the
 * whole state to the server on each change. setupViews restores each switch and the spinner from
 * PreferenceStore, then sets initialized so that later changes call saveSettings; the spinner
 * listener is attached half a second later. saveSettings posts the full current state, and only a
 * response with success code 1000 writes it back to the preferences. The languageChanged flag, set
 * by whichever listener fired last, decides whether that success restarts the app at HomeActivity.
 */
package com.bratalor.orderingapp.account;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.InnerSetting;
import com.bratalor.orderingapp.model.SettingsResult;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseActivity
        implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    private Spinner languageSpinner;
    private SwitchCompat
            marketingNotificationSwitch, marketingEmailSwitch, marketingSmsSwitch,
            statusNotificationSwitch, statusEmailSwitch, statusSmsSwitch;
    private PreferenceStore prefs;
    // True when the last change came from the language spinner
    private boolean languageChanged = false;
    /**
     * Stays false while setupViews restores the switches, so the onCheckedChanged calls fired by
     * setChecked there send nothing.
     */
    private boolean initialized = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void setupViews() {
        setupToolbar();
        prefs = BratalorApplication.getInstance().getPreferences();
        languageSpinner = (Spinner) findViewById(R.id.spLanguage);
        String[] languages = getResources().getStringArray(R.array.language);
        // The spinner's items are the language names from R.array.language in resource order; the
        // lowercased item text is what gets sent and stored.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, languages);
        languageSpinner.setAdapter(adapter);
        marketingNotificationSwitch = (SwitchCompat) findViewById(R.id.scMarketingNotification);
        marketingNotificationSwitch.setOnCheckedChangeListener(this);
        marketingEmailSwitch = (SwitchCompat) findViewById(R.id.scMarketingEmail);
        marketingEmailSwitch.setOnCheckedChangeListener(this);
        marketingSmsSwitch = (SwitchCompat) findViewById(R.id.scMarketingSMS);
        marketingSmsSwitch.setOnCheckedChangeListener(this);
        statusNotificationSwitch = (SwitchCompat) findViewById(R.id.scStatusNotification);
        statusNotificationSwitch.setOnCheckedChangeListener(this);
        statusSmsSwitch = (SwitchCompat) findViewById(R.id.scStatusSms);
        statusSmsSwitch.setOnCheckedChangeListener(this);
        statusEmailSwitch = (SwitchCompat) findViewById(R.id.scStatusEmail);
        statusEmailSwitch.setOnCheckedChangeListener(this);
        // A switch starts unchecked when its key was never stored, since every lookup defaults to
        // false.
        if (prefs.getBoolean(PrefKeys.marketingNotification, false)) {
            marketingNotificationSwitch.setChecked(true);
        } else {
            marketingNotificationSwitch.setChecked(false);
        }
        if (prefs.getBoolean(PrefKeys.marketingSMS, false)) {
            marketingSmsSwitch.setChecked(true);
        } else {
            marketingSmsSwitch.setChecked(false);
        }
        if (prefs.getBoolean(PrefKeys.marketingEmail, false)) {
            marketingEmailSwitch.setChecked(true);
        } else {
            marketingEmailSwitch.setChecked(false);
        }
        if (prefs.getBoolean(PrefKeys.statusNotification, false)) {
            statusNotificationSwitch.setChecked(true);
        } else {
            statusNotificationSwitch.setChecked(false);
        }
        if (prefs.getBoolean(PrefKeys.statusSMS, false)) {
            statusSmsSwitch.setChecked(true);
        } else {
            statusSmsSwitch.setChecked(false);
        }
        if (prefs.getBoolean(PrefKeys.statusEmail, false)) {
            statusEmailSwitch.setChecked(true);
        } else {
            statusEmailSwitch.setChecked(false);
        }
        // The stored language is compared with each item in lowercase: with an item "English" and
        // stored "english", that item's index is selected. If nothing matches, the loop selects
        // nothing and the spinner keeps its current selection.
        if (!prefs.getString(PrefKeys.languageType, "").equals("")) {
            for (int i = 0; i < languages.length; i++) {
                if (languages[i].toLowerCase().equals(prefs.getString(PrefKeys.languageType, ""))) {
                    languageSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            // Without a stored language, the first item is selected.
            languageSpinner.setSelection(0);
        }
        // Set only after every switch has been restored, so only later toggles trigger
        // saveSettings.
        initialized = true;
        // Attach the spinner listener late so the initial selection does not trigger a save
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                languageSpinner.setOnItemSelectedListener(SettingsActivity.this);
            }
        }, 500);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) findViewById(R.id.tvActionBarTitle);
        title.setText(getString(R.string.setting));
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
     * Sends the complete state of every switch and the spinner, not only the control that changed,
     * so each save overwrites all of these settings on the server. Local preferences are updated
     * only in the success branch. On failure or an error code, the switches keep their new
     * positions while the stored values stay old, and those stored values reappear the next time
     * the screen opens.
     */
    void saveSettings() {
        if (!AppUtils.checkConnectionOrPrompt(this)) {
            networkHelper.showProgress(getResources().getString(R.string.action_loading));
            final Map<String, String> params = new HashMap<String, String>();
            // Each switch is sent as "1" when checked and "0" otherwise.
            params.put(PrefKeys.marketingNotification, marketingNotificationSwitch.isChecked() ? "1" : "0");
            params.put(PrefKeys.marketingSMS, marketingSmsSwitch.isChecked() ? "1" : "0");
            params.put(PrefKeys.marketingEmail, marketingEmailSwitch.isChecked() ? "1" : "0");
            params.put(PrefKeys.statusNotification, statusNotificationSwitch.isChecked() ? "1" : "0");
            params.put(PrefKeys.statusSMS, statusSmsSwitch.isChecked() ? "1" : "0");
            params.put(PrefKeys.statusEmail, statusEmailSwitch.isChecked() ? "1" : "0");
            // The language is sent lowercased and trimmed, so "English " becomes "english".
            params.put(PrefKeys.language, languageSpinner.getSelectedItem().toString().toLowerCase().trim());
            // Area and city ids come from the stored customerAreaId and customerCityId values and
            // default to empty strings.
            params.put(PrefKeys.areaId, prefs.getString("customerAreaId", ""));
            params.put(PrefKeys.cityId, prefs.getString("customerCityId", ""));
            final Call<SettingsResult> call = RetrofitClient.getApiService(this).updateSettings(params);
            call.enqueue(new Callback<SettingsResult>() {
                @Override
                public void onResponse(Call<SettingsResult> call, Response<SettingsResult> response) {
                    networkHelper.hideProgress();
                    // Retrofit fills errorBody for non-2xx responses, and in this branch only an
                    // expired-token code 401 changes anything.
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
                                Intent intent = new Intent(SettingsActivity.this, HomeActivity.class);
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
                        SettingsResult settingsResult = response.body();
                        if (response != null && settingsResult != null) {
                            if (settingsResult.getSuccess() != null && settingsResult.getSuccess().getCode() == 1000) {
                                // Stores what was sent so that setupViews restores the same
                                // positions next time.
                                prefs.putBoolean(PrefKeys.marketingNotification, marketingNotificationSwitch.isChecked());
                                prefs.putBoolean(PrefKeys.marketingSMS, marketingSmsSwitch.isChecked());
                                prefs.putBoolean(PrefKeys.marketingEmail, marketingEmailSwitch.isChecked());
                                prefs.putBoolean(PrefKeys.statusNotification, statusNotificationSwitch.isChecked());
                                prefs.putBoolean(PrefKeys.statusSMS, statusSmsSwitch.isChecked());
                                prefs.putBoolean(PrefKeys.statusEmail, statusEmailSwitch.isChecked());
                                // Stored lowercased but, unlike the request value, not trimmed;
                                // setupViews compares it with each lowercased item.
                                prefs.putString(PrefKeys.languageType, languageSpinner.getSelectedItem().toString().toLowerCase());
                                InnerSetting setting = settingsResult.getData();
                                // Area and city names are stored only when the response carries
                                // data; otherwise the earlier names remain.
                                if (setting != null) {
                                    prefs.putString("customerAreaName", setting.getAreaName());
                                    prefs.putString("customerCityName", setting.getCityName());
                                }
                                // A language change reloads the app from the home screen
                                if (languageChanged) {
                                    // Any cached cuisine list is emptied before the restart.
                                    if (BratalorApplication.getInstance().getCuisines() != null) {
                                        BratalorApplication.getInstance().getCuisines().clear();
                                    }
                                    Intent intent = new Intent(SettingsActivity.this, HomeActivity.class);
                                    // NEW_TASK with CLEAR_TASK clears the task so the app starts
                                    // again from HomeActivity, this time without the
                                    // isTokenExpired extra.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                String message = settingsResult.getError().getMessage();
                                networkHelper.showErrorDialog(message);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SettingsResult> call, Throwable t) {
                    networkHelper.hideProgress();
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A switch change clears the flag, so a successful save does not restart the app.
        languageChanged = false;
        if (initialized) {
            saveSettings();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only selections made after the delayed registration reach here. The flag is read when
        // the response arrives, so it reflects whichever control changed last by then.
        languageChanged = true;
        if (initialized) {
            saveSettings();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
