/*
 * Template base for the app's screens: onCreate inflates the layout the subclass names, builds the
 * AppUtils helper and then calls setupViews; it also adds a one-second click throttle and back
 * handling that pops fragments first.
 */
package com.bratalor.orderingapp;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;

// Base class for all the Activities

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected AppUtils networkHelper;
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set and networkHelper is built before setupViews runs, so subclasses can
        // look up views and use the helper there.
        setContentView(getLayoutId());
        networkHelper = new AppUtils(this);
        setupViews();
    }

    protected abstract int getLayoutId();

    protected abstract void setupViews();

    @Override
    public void onClick(View view) {
        // ignore clicks that come within one second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            AppLogger.verbose("MAX_CLICK_INTERVAL");
            return;
        }
        // Only an accepted click moves lastClickTime, so a rejected tap does not extend the
        // one-second window.
        lastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onBackPressed() {
        if(getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
