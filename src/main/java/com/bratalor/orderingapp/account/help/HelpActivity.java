/*
 * Top-level help menu that branches into three sub-screens: PastOrdersActivity,
 * GettingStartedActivity and AccountActivity. setupViews sets the toolbar title and registers this
 * activity as the click listener on each section layout. onClick picks the target activity from
 * the tapped layout's id. No data is passed to the sub-screens.
 */
package com.bratalor.orderingapp.account.help;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.R;

public class HelpActivity extends BaseActivity {

    /**
     * Whole section layouts are the tap targets, so a tap anywhere in a section's row opens it.
     */
    private RelativeLayout pastOrderLayout, gettingStartedLayout, accountLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void setupViews() {
        setupToolbar();

        pastOrderLayout = (RelativeLayout) findViewById(R.id.llPastOrder);
        pastOrderLayout.setOnClickListener(this);

        gettingStartedLayout = (RelativeLayout) findViewById(R.id.llGettingStarted);
        gettingStartedLayout.setOnClickListener(this);

        accountLayout = (RelativeLayout) findViewById(R.id.llAccount);
        accountLayout.setOnClickListener(this);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvActionBarTitle)).setText(getString(R.string.how_can_we_help));
    }

    /**
     * The toolbar up arrow becomes a back press; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                retValue = true;
                onBackPressed();
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;

        }

        return retValue;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Each section id starts its own activity with an empty intent; ivBack behaves like the
        // back key.
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.llPastOrder:
                startActivity(new Intent(this, PastOrdersActivity.class));
                break;

            case R.id.llGettingStarted:
                startActivity(new Intent(this, GettingStartedActivity.class));
                break;

            case R.id.llAccount:
                startActivity(new Intent(this, AccountActivity.class));
                break;

            default:
                break;

        }
    }


}
