/*
 * Lets the user enter a landmark and optional extra details for an address whose city and area
 * come from the launching intent's extras. When the extras carry "whichAddress", the Add button
 * sends the address to the server through submitAddress. On success, it stores city, area and
 * landmark under home or work preference keys. Without that extra, the Save button only writes
 * landmark and additional info to local preferences. Both paths run validateLandmark first and
 * finish with RESULT_OK.
 */
package com.bratalor.orderingapp.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.AddAddressResult;
import com.bratalor.orderingapp.model.TokenErrorResult;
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

public class AddAddressActivity extends BaseActivity {
	/**
	 * Last outcome of validateLandmark; only that method writes it.
	 */
	private boolean valid = false;

	private CustomTextView addButton, saveButton;
	private TextView landmarkErrorView;
	private EditText landmarkInput, additionalInfoInput;
	private TextView cityNameView, areaNameView;
	private TextView actionBarTitleView;

	private String cityName, areaName;
	/**
	 * Title of the address being added, with "home" in any case meaning home and anything else
	 * meaning work; null selects the local-save mode.
	 */
	private String whichAddress;

	/**
	 * Copied from the extras and passed unchanged into the server request.
	 */
	private String countryId, cityId, areaId;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_address;
	}

	@Override
	protected void setupViews() {

		// Must run before readIntentExtras, because updateViews sets text on actionBarTitleView,
		// which is only assigned inside setupToolbar.
		setupToolbar();

		addButton = findViewById(R.id.tvAdd);
		addButton.setOnClickListener(this);

		saveButton = findViewById(R.id.tvSave);
		saveButton.setOnClickListener(this);
		saveButton.setText(getResources().getText(R.string.btn_save));

		landmarkInput = findViewById(R.id.etLandmark);
		additionalInfoInput = findViewById(R.id.etAdditionalInfo);
		cityNameView = findViewById(R.id.tvCityName);
		areaNameView = findViewById(R.id.tvAreaName);
		landmarkErrorView = findViewById(R.id.tvLandmarkError);

		AppUtils.setEditTextGravity(landmarkInput);
		AppUtils.setEditTextGravity(additionalInfoInput);

		// Runs last, after every view is found, because it ends by calling updateViews.
		readIntentExtras();
	}

	private void readIntentExtras() {

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			if (bundle.containsKey("whichAddress"))
				whichAddress = bundle.getString("whichAddress");
			// Bundle.getString returns null for a missing key, so an absent id or name leaves its
			// field null.
			countryId = bundle.getString("customerCountryId");
			cityId = bundle.getString("customerCityId");
			cityName = bundle.getString("customerCityName");
			areaId = bundle.getString("customerAreaId");
			areaName = bundle.getString("customerAreaName");
		}

		updateViews();

	}

	private void updateViews() {

		// A present whichAddress shows Add and the server path; a null one shows Save for a
		// local-only delivery location.
		if (whichAddress != null) {
			actionBarTitleView.setText(getString(R.string.address));
			addButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
		} else {
			actionBarTitleView.setText(getString(R.string.delivery_location));
			addButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
		}

		// Concatenating with "" gives setText the text "null" for a missing name, never a null
		// reference.
		cityNameView.setText(cityName + "");
		areaNameView.setText(areaName + "");
	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		actionBarTitleView = findViewById(R.id.tvActionBarTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up/home is consumed here; any other item falls to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			onBackPressed();
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The request runs only when checkConnectionOrPrompt returns false. Progress is shown before
	 * the call and hidden first in both callbacks. title must be non-null because equalsIgnoreCase
	 * is called on it.
	 */
	void submitAddress(String title, final String landmark, String additionalInfo, String cityId, String areaId, String countryId) {

		if (!AppUtils.checkConnectionOrPrompt(this)) {
			networkHelper.showProgress(getResources().getString(R.string.action_loading));

			Map<String, String> params = new HashMap<>();

			// Either branch sends the title lower-cased and trimmed, e.g. "Work " becomes "work".
			if(title.equalsIgnoreCase("home")) {
				params.put(PrefKeys.title, title.toLowerCase().trim());
			} else {
				params.put(PrefKeys.title, title.toLowerCase().trim());

			}
			params.put(PrefKeys.landmark, landmark);
			params.put(PrefKeys.additionalInfo, additionalInfo);
			params.put(PrefKeys.cityId, cityId);
			params.put(PrefKeys.areaId, areaId);
			params.put(PrefKeys.countryId, countryId);

			AppLogger.debug("addAddressAPICall" + params.toString());

			RetrofitClient.getApiService(this).addAddress(params).enqueue(new Callback<AddAddressResult>() {
				@Override
				public void onResponse(Call<AddAddressResult> call, Response<AddAddressResult> response) {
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
								networkHelper.showErrorDialog(getString(R.string.error_try_again));
								return;
							}
							AppLogger.verbose("getError " + errorResult.getError().getMessage());

							// Code 401 clears the task stack and restarts HomeActivity with
							// isTokenExpired set; any other code shows the server's message in a
							// dialog.
							if (errorResult.getError().getCode() == 401) {
								// token expired - redirect to home screen
								Intent i = new Intent(AddAddressActivity.this, HomeActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								i.putExtra("isTokenExpired", true);
								startActivity(i);
								finish();
							} else {
								networkHelper.showErrorDialog(errorResult.getError().getMessage());
							}

						} catch (IOException | JsonSyntaxException e) {
							e.printStackTrace();
							networkHelper.showErrorDialog(getString(R.string.error_try_again));
						}
					} else {
						AddAddressResult result = response.body();

						if (response != null && result != null) {
							// Only a success object with code 1000 counts as saved; otherwise the
							// message comes from getError().
							if(result.getSuccess() != null && result.getSuccess().getCode() == 1000){	
								AppLogger.debug("" + result.toString());
								// store in prefs
								Intent i = new Intent();
								// The caller receives the trimmed landmark under "Address".
								i.putExtra("Address", landmark.trim());	

								// Title "home" in any case writes homeAddress and homeLandmark;
								// every other title writes the work keys. The address is stored as
								// "city , area", e.g. cityName "X" and areaName "Y" give "X , Y".
								if(title.toLowerCase().equalsIgnoreCase("home")){
									BratalorApplication.getInstance().getPreferences().putString("homeAddress", cityName + " , "+ areaName);
									BratalorApplication.getInstance().getPreferences().putString("homeLandmark", ""+landmark.trim());
								} else {
									BratalorApplication.getInstance().getPreferences().putString("workAddress", cityName + " , "+ areaName);
									BratalorApplication.getInstance().getPreferences().putString("workLandmark", ""+landmark.trim());
								}

								setResult(RESULT_OK, i);
								finish();
							} else {
								String errorMessage= result.getError().getMessage();
								networkHelper.showErrorDialog(errorMessage);
							}	
						}
					}
										
				}

				@Override
				public void onFailure(Call<AddAddressResult> call, Throwable throwable) {
					// A transport failure only hides progress and logs, so the screen stays open
					// for another attempt.
					networkHelper.hideProgress();
					AppLogger.verbose("onFailure " + throwable.getMessage());
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		// The superclass sees the click first; this switch then dispatches by view id.
		super.onClick(view);

		switch (view.getId()) {

		case R.id.tvSave:
			if (validateLandmark()) {
				PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();
				// Save mode keeps the trimmed entries only in preferences under delivery_landmark
				// and delivery_additional_info; nothing goes to the server.
				prefs.putString("delivery_landmark", landmarkInput.getText().toString().trim());
				prefs.putString("delivery_additional_info", additionalInfoInput.getText().toString().trim());
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.tvAdd:
			if (validateLandmark()) {
				// Add mode sends whichAddress as the title, together with the ids read from the
				// extras.
				submitAddress(whichAddress, landmarkInput.getText().toString().trim(),
						additionalInfoInput.getText().toString().trim(), cityId, areaId, countryId);
			}

			break;
		case R.id.ivBack:
			onBackPressed();
			break;
		default:
			break;

		}
	}

	/**
	 * Rejects an empty or whitespace-only landmark and the literal text "null" in any case. On
	 * rejection it focuses the field and shows the required error. Otherwise it hides the error as
	 * INVISIBLE, which keeps its layout space.
	 */
	private boolean validateLandmark() {
		String landmark = landmarkInput.getText().toString().trim();

		if (TextUtils.isEmpty(landmark) || landmark.equalsIgnoreCase("")
				|| landmark.equalsIgnoreCase("null") || landmark.length() <= 0) {
			landmarkInput.requestFocus();

			landmarkErrorView.setText(getString(R.string.error_required));
			landmarkErrorView.setVisibility(View.VISIBLE);
			valid = false;
		} else {
			landmarkErrorView.setVisibility(View.INVISIBLE);
			valid = true;
		}

		return valid;
	}

}
