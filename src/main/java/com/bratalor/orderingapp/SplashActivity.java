/*
 * Entry screen that starts FCM registration when Google Play Services is available and then routes
 * the user. A saved isLogin flag sends them straight to GetRestaurantDataActivity; otherwise a
 * two-second delayed runnable checks the flag again and opens HomeActivity or
 * LoginOptionsActivity. The pending runnable is cancelled on back and on destroy, and applyLocale
 * is applied again at the end of setupViews.
 */
package com.bratalor.orderingapp;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.bratalor.orderingapp.fcm.RefreshInstanceIDService;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.user.LoginOptionsActivity;
import com.bratalor.orderingapp.util.AppLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class SplashActivity extends BaseActivity {

    /**
     * Separate from BaseActivity's private lastClickTime, so the two timestamps are tracked
     * independently.
     */
    private long lastClickTime;

    private final int delayMillis = 2000;

    private Handler handler;

    private Runnable navigateRunnable;


    @Override
    protected int getLayoutId() {

        return R.layout.activity_splash;
    }

    @Override
    protected void setupViews() {

        if (checkPlayServices()) {
            // Start the service that registers this application with FCM.
            Intent intent = new Intent(this, RefreshInstanceIDService.class);
            startService(intent);
        }

        if (BratalorApplication.getInstance().getPreferences().getBoolean("isLogin", false)) {
            Intent intent = new Intent(this, GetRestaurantDataActivity.class);
            startActivity(intent);
            finish();
        } else {
            scheduleNavigation();
        }
          // Runs on both branches, including after finish() on the logged-in path.
          BratalorApplication.getInstance().applyLocale();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Updates this class's own timestamp only when at least 1000 ms have passed since the
        // previous update; the base throttle has already run by then.
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
        }

    }

    private void scheduleNavigation() {
        navigateRunnable = new Runnable(){
            @Override
            public void run() {
                // The flag is read again when the runnable fires, so a value written during the
                // delay is honoured.
                if (BratalorApplication.getInstance().getPreferences().getBoolean("isLogin", false)) {
                    Intent homeActivity = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(homeActivity);
                    finish();
                } else {
                    Intent loginActivity = new Intent(SplashActivity.this, LoginOptionsActivity.class);

                    startActivity(loginActivity);
                    finish();

                }
            }
        };
        handler = new Handler();
        handler.postDelayed(navigateRunnable, delayMillis);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Without this, the delayed runnable could still open the next screen after back has
        // closed the splash.
        if(handler != null) {
            handler.removeCallbacks(navigateRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A splash destroyed during the delay (rotated, say) drops its pending navigation;
            // a recreated splash schedules its own.
            handler.removeCallbacks(navigateRunnable);
        }
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only for ConnectionResult.SUCCESS. A user-resolvable problem shows Google's
        // error dialog with request code 9000 and returns false; any other problem logs an error,
        // finishes the activity and also returns false, so FCM registration is skipped in both
        // cases.
        boolean isAvailable = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                AppLogger.error("This device is not supported.");
                finish();
            }
        }
        else {
            isAvailable = true;
        }
        return isAvailable;
    }

}
