/*
 * Hosts the signed-in home screen: a tab bar whose selection swaps one fragment at a time into a
 * single container, plus entry points that switch tabs from elsewhere. setupViews does everything
 * only when the "isLogin" preference is true. It wires the tab listener and a broadcast receiver,
 * then either shows HomeFragment or, when the launching intent flags an expired token, refreshes
 * the token first. A successful refresh stores the new token and shows HomeFragment, while a
 * deleted-user flag leads to logout, which wipes stored state and restarts at SplashActivity. The
 * receiver registered here is unregistered in onDestroy.
 */
package com.bratalor.orderingapp.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.SplashActivity;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.callback.DoneCallback;
import com.bratalor.orderingapp.cuisine.CuisinesFragment;
import com.bratalor.orderingapp.account.AccountFragment;
import com.bratalor.orderingapp.fcm.DeleteTokenService;
import com.bratalor.orderingapp.orderhistory.OrdersFragment;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.bratalor.orderingapp.model.CustomerLogin;
import com.bratalor.orderingapp.model.RefreshTokenResult;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends BaseActivity implements DoneCallback, CuisinesFragment.HomeClickListener {

	private TabLayout tabLayout;
	private BroadcastReceiver tabReceiver;

	/**
	 * Tab indices in the TabLayout, used both with getTabAt and as the case labels in selectTab;
	 * each must match its tab's position, or the wrong fragment opens.
	 */
	private final int tabHome = 0;
	private final int tabExplore = 1;
	private final int tabOrders = 2;
	private final int tabAccount = 3;

	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	protected void setupViews() {
		// When the flag is false nothing below runs, so tabLayout and tabReceiver stay null and no
		// fragment is ever placed; onDestroy's null check covers that case.
		if (BratalorApplication.getInstance().getPreferences().getBoolean("isLogin", false)) {
			BratalorApplication.getInstance().applyLocale();
			tabLayout = ((TabLayout) findViewById(R.id.activity_home_tblMenu));

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.bratalor.ChangeTab");
			// A "com.bratalor.ChangeTab" broadcast opens OrdersFragment with "openPastOrder" set to
			// true.
			tabReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Selecting the tab first fires onTabSelected, which commits a plain
					// OrdersFragment if Orders was not already selected. The replace below is
					// committed after it, so the fragment carrying openPastOrder is the one left
					// in the container. Reselection is ignored, so when Orders is already showing
					// only this replace happens.
					tabLayout.getTabAt(tabOrders).select();
					OrdersFragment fragment = new OrdersFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("openPastOrder", true);
					fragment.setArguments(bundle);
					replaceFragment(fragment);

				}
			};
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					selectTab(tab.getPosition());
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});
			registerReceiver(tabReceiver, filter);
			// The extra is read with a false default, so intents without it go straight to
			// HomeFragment.
			if (getIntent().getBooleanExtra("isTokenExpired", false)) {
				handleTokenExpired();
			} else {
				showHomeFragment();
			}
		}
	}

	/**
	 * Passes the launching intent's whole extras bundle to HomeFragment only when it holds the
	 * "Hello" key; otherwise the fragment gets no arguments. It is also reached after a successful
	 * token refresh, with the same intent extras.
	 */
	private void showHomeFragment() {
		HomeFragment fragment = new HomeFragment();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null&&bundle.containsKey("Hello")){
			AppLogger.debug("restaurantListResult--> " +bundle.getString("Hello").toString());
			AppLogger.debug("restaurantListResult--> " +getIntent().getExtras().getParcelable
					(getString(R.string.extra_restaurent_list_result)).toString());
			fragment.setArguments(bundle);
		}
		replaceFragment(fragment);
	}

	private void handleTokenExpired() {
		Bundle bundle = getIntent().getExtras();
		// Re-reads the same extra that setupViews checked, so this mainly guards against a null
		// extras bundle. No fragment is shown here; the refresh callback does that.
		if (bundle != null && bundle.containsKey("isTokenExpired") && bundle.getBoolean("isTokenExpired")) {
			refreshToken();
		}

	}

	void refreshToken() {
		// checkConnectionOrPrompt returns false only when the device is connected and no
		// no-internet prompt is up, so the request is sent only then. Offline, the prompt appears
		// instead and this method does not retry.
		if (!AppUtils.checkConnectionOrPrompt(this)) {
			PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();
			networkHelper.showProgress(getResources().getString(R.string.action_loading));
			Map<String, String> requestMap = new HashMap<>();
			// The stored token, or an empty string if none is stored, goes in the request under
			// the PrefKeys.token key.
			requestMap.put(PrefKeys.token, prefs.getString("token", ""));
			RetrofitClient.getApiService(this).refreshToken(requestMap)
					.enqueue(new Callback<RefreshTokenResult>() {

						@Override
						public void onResponse(Call<RefreshTokenResult> call, Response<RefreshTokenResult> response) {
							AppLogger.verbose("Response " + response.body());
							networkHelper.hideProgress();
							RefreshTokenResult refreshResult = response.body();
							if (response != null && refreshResult != null) {
								// Code 1000 is the only response treated as success; any other
								// code, or a missing success object, shows the result's error
								// message. Only a successful refresh for an undeleted user puts
								// HomeFragment on screen, so other outcomes leave the container
								// empty.
								if (refreshResult.getSuccess() != null && refreshResult.getSuccess().getCode() == 1000) {
									CustomerLogin customerLogin = refreshResult.getCustomer();
									// A deleted-user flag of 1 signs the user out instead of
									// saving the new token.
									if (customerLogin.getUserDeletedFlag() == 1) {
										logout();
									} else {
										BratalorApplication.getInstance().getPreferences().putString("token",
												customerLogin.getToken());
										showHomeFragment();
									}


								} else {
									String message = refreshResult.getError().getMessage();
									networkHelper.showErrorDialog(message);
								}
							}
						}

						@Override
						public void onFailure(Call<RefreshTokenResult> call, Throwable throwable) {
							// On failure the progress is hidden and the no-internet message shown.
							AppLogger.verbose("onFailure " + throwable.getMessage());
							networkHelper.hideProgress();
							networkHelper.showErrorDialog(getString(R.string.no_internet));
						}
					});
		}

	}

	void logout() {
		PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();
		// The language is read before clearAll and written back after it, so the language choice
		// (Arabic by default) survives sign-out; prefs is the same store object before and after
		// the clear.
		String language = BratalorApplication.getInstance().getPreferences().getString(PrefKeys.languageType, "ar");
		BratalorApplication.getInstance().getPreferences().clearAll();
		prefs.putString(PrefKeys.languageType, language);

		// The cart's items and restaurant are reset too, since they are held on the application
		// object rather than in preferences.
		BratalorApplication.getInstance().getItems().clear();
		BratalorApplication.getInstance().setCartRestaurantName(null);
		BratalorApplication.getInstance().setCartRestaurantId(null);
		Intent i = new Intent(this, DeleteTokenService.class);
		startService(i);

		Intent intent = new Intent(this, SplashActivity.class);
		// These flags start SplashActivity in a fresh task with the old back stack cleared, so
		// Back cannot return to signed-in screens; finish then closes this activity too.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();

	}

	/**
	 * Positions outside the four cases are ignored.
	 */
	private void selectTab(int position) {
		switch (position) {
		case tabHome:
			replaceFragment(new HomeFragment());
			break;
		case tabExplore:
			replaceFragment(new CuisinesFragment());
			break;
		case tabOrders:
			replaceFragment(new OrdersFragment());
			break;
		case tabAccount:
			replaceFragment(new AccountFragment());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Null when setupViews skipped its setup or after an earlier unregister; unregistering a
		// receiver that was never registered throws.
		if (tabReceiver != null) {
			unregisterReceiver(tabReceiver);
			tabReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		}
	}

	/**
	 * There is no addToBackStack call, so each replace discards the previous fragment and Back
	 * leaves the activity instead of returning to an earlier tab.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.activity_home_container, fragment);
		transaction.commit();
	}

	@Override
	public void onDone() {
		// Selecting the tab drives the swap through onTabSelected, so nothing is replaced when
		// Orders is already the selected tab.
		tabLayout.getTabAt(tabOrders).select();

	}

	@Override
	public void onHomeClick() {

		// Same route for the Home tab, taken when CuisinesFragment reports a home click.
		tabLayout.getTabAt(tabHome).select();
	}

}
