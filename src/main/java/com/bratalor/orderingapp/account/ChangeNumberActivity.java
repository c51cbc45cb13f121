/*
 * Lets the user enter a new mobile number with a country dial code and send it to the server. The
 * dial code starts from the saved "mobileNumber" preference, whose first space-separated part is
 * the code, and can be changed through a country picker dialog. The check menu item calls
 * submitNumber, which sends "code number". On success, the same string replaces the saved
 * preference. The screen then either opens MobileVerificationActivity, when launched with
 * isFromAccount, or goes back.
 */
package com.bratalor.orderingapp.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.ChangeNumberResult;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.user.MobileVerificationActivity;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeNumberActivity extends BaseActivity implements View.OnFocusChangeListener{
	
	private LinearLayout countryLayout;
	private EditText phoneInput;
	
	private TextView mobileLabel;
	private View phoneContainer;
	
	private ImageView flagView;
	private TextView countryCodeView;
	
	/**
	 * Set from the isFromAccount extra; on success it chooses between the verification screen and
	 * simply going back.
	 */
	private boolean fromAccount = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_change_mobile_number;
	}

	@Override
	protected void setupViews() {
	
		setupToolbar();

		countryLayout 		= (LinearLayout) findViewById(R.id.llCountry);
		flagView 			= (ImageView) findViewById(R.id.ivCountry);
		countryCodeView 	= (TextView) findViewById(R.id.tvCountryCode);
		
		phoneContainer 		= findViewById(R.id.vPhone);
		mobileLabel 		= (TextView) findViewById(R.id.tvMobile);
		phoneInput 			= (EditText) findViewById(R.id.etPhone);
		
		// Focus changes recolour the underline and the label through onFocusChange.
		phoneInput.setOnFocusChangeListener(this);
		
		AppUtils.setEditTextGravity(phoneInput);

		// Reads fromAccount before any submission can happen. prefillCountry runs after the flag
		// and code views are found because it writes to them.
		readExtras();

		countryLayout.setOnClickListener(this);
		prefillCountry();
	}
	
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		TextView actionBarTitleView = (TextView) findViewById(R.id.tvActionBarTitle);
		actionBarTitleView.setText(R.string.change_mobile_number);
	}
		
	/**
	 * Prefill country based on saved number in settings
	 */
	private void prefillCountry() {
		PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();		
		String mobileNumber = prefs.getString("mobileNumber", "");

		// Number of space-separated parts of the saved number
		int partCount = prefs.getString("mobileNumber", "").split(" ").length;	

		// Set country code if present
		if (!TextUtils.isEmpty(mobileNumber) && !mobileNumber.trim().isEmpty() && partCount > 1) {
			String countryCode = prefs.getString("mobileNumber", "").split(" ")[0];

			// Skips a saved number that begins with a space, e.g. " +44 123" splits into "",
			// "+44", "123" and yields an empty first part.
			if(countryCode.trim().length() > 0 && !countryCode.trim().isEmpty()){
				showCountry(countryCode);	
			}
		}
	}

	/**
	 * Relies on findCountryByDialCode returning a country for the saved code, then shows that
	 * country's flag and dial code.
	 */
	private void showCountry(String countryCode) {
		com.country.picker.model.CountryInfo country = com.country.picker.dialog.CountryPicker.newInstance(getString(R.string.title_select_country), this).findCountryByDialCode(countryCode);
		flagView.setImageResource(country.getFlag());
		countryCodeView.setText(country.getDialCode() + "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_check, menu);
		return true;
	}
	
	/**
	 * The call runs only when checkConnectionOrPrompt returns false. The number is the dial code,
	 * a space, then the trimmed input, e.g. "+44" and "7700900000" give "+44 7700900000", the
	 * format prefillCountry splits.
	 */
	void submitNumber() {
		
		if (!AppUtils.checkConnectionOrPrompt(this)) {
			networkHelper.showProgress(getResources().getString(R.string.action_loading));

			Map<String, String> params = new HashMap<String, String>();
			params.put(PrefKeys.mobileNumber, countryCodeView.getText().toString().trim()+ " " + phoneInput.getText().toString().trim());

			RetrofitClient.getApiService(this).changeMobileNumber(params).enqueue(new Callback<ChangeNumberResult>() {
				@Override
				public void onResponse(Call<ChangeNumberResult> call, Response<ChangeNumberResult> response) {
					networkHelper.hideProgress();
					
					// handle token expired case
					if (response.errorBody() != null) {
						
						try {
							String errorResponse = response.errorBody().string();
							AppLogger.verbose("errorResponse " + errorResponse);

							TokenErrorResult errorResult = new com.google.gson.GsonBuilder().setLenient().create().fromJson(errorResponse,
											TokenErrorResult.class);
							// An empty body, or one without an error object, has no code to act on
							if (errorResult == null || errorResult.getError() == null) {
								return;
							}
							AppLogger.verbose("getError " + errorResult.getError().getMessage());

							// Code 401 clears the task stack and restarts HomeActivity with
							// isTokenExpired set.
							if (errorResult.getError().getCode() == 401) {
								// token expired - redirect to home screen
								Intent i = new Intent(ChangeNumberActivity.this, HomeActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								i.putExtra("isTokenExpired", true);
								startActivity(i);
								finish();
							}

						} catch (IOException | JsonSyntaxException e) {
							e.printStackTrace();
						}
					} else {
						ChangeNumberResult result = response.body();

						if (response != null && result != null) {
							// Only code 1000 counts as success; any other result shows the message
							// from getError().
							if(result.getSuccess() != null && result.getSuccess().getCode() == 1000){
								
								AppLogger.debug(""+result.getSuccess().getCode());
								// The number is rebuilt from the views when the response arrives
								// and saved in the same "code number" form that prefillCountry
								// reads back.
								BratalorApplication.getInstance().getPreferences().putString("mobileNumber", 
										countryCodeView.getText().toString().trim()+ " " + phoneInput.getText().toString().trim());
								
								// From the account screen, it opens verification with
								// isFromRegister 3 and finishes; otherwise it returns to the
								// previous screen.
								if (fromAccount) {
									Intent i = new Intent(ChangeNumberActivity.this, MobileVerificationActivity.class);
									i.putExtra("isFromRegister", 3);
									startActivity(i);
									finish();
								}else {
									onBackPressed();
								}
							} else {
								String errorMessage= result.getError().getMessage();
								networkHelper.showErrorDialog(errorMessage);
							}	
						}
					}
				}

				@Override
				public void onFailure(Call<ChangeNumberResult> call, Throwable throwable) {
					networkHelper.hideProgress();
					AppLogger.verbose("onFailure " + throwable.getMessage());
				}
			});
		}
	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				break;
			}
			case R.id.iCheck: {
				// Submits only when the trimmed phone field is non-empty; the dial code view is
				// not checked.
				if(!phoneInput.getText().toString().trim().equals("")){
					submitNumber();
				}
			}
			default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void readExtras() {
	
		Bundle bundle = getIntent().getExtras();
		
		// fromAccount stays false when the extra is absent.
		if(bundle != null && bundle.containsKey("isFromAccount"))
		{
			  fromAccount			= bundle.getBoolean("isFromAccount"); 
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		// Only the country row is handled, matched by reference rather than by id.
		if(view == countryLayout){
			openCountryPicker();
		}
	} 

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Accent colour while focused and dark gray otherwise, applied to both the underline view
		// and the label.
		switch (view.getId()) {
			case R.id.etPhone:

				if(hasFocus) {
					phoneContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
					mobileLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
				} else {
					phoneContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.color_gray_dark));
					mobileLabel.setTextColor(ContextCompat.getColor(this, R.color.color_gray_dark));
				}
				break;
		
		}
	}
	
	private void openCountryPicker() {
		// Builds a fresh picker on each click. The chosen dial code replaces the one shown, and
		// that shown code is what submitNumber sends.
		final com.country.picker.dialog.CountryPicker picker = com.country.picker.dialog.CountryPicker.newInstance(getString(R.string.title_select_country), this);
		picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");

		picker.setListener(new com.country.picker.listener.CountryPickerListener() {
			@Override
			public void onSelectCountry(String name, final String code, String dialCode, int flagDrawableResID) {

				AppLogger.debug("name:" + name + "\n dialCode:" + dialCode + "\n flag:" + flagDrawableResID);

				flagView.setImageResource(flagDrawableResID);
				countryCodeView.setText(dialCode + "");
				picker.dismiss();
			}
		});
	}

}
