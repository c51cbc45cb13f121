/*
 * Getting-started help menu with three rows. Two rows open further list screens, OverviewActivity
 * and FaqActivity. The third opens HelpDetailActivity directly with the toolbar title, a slug
 * resource and the row text as the header. setupToolbar stores titleView, which onClick reads back
 * when it builds that intent.
 */
package com.bratalor.orderingapp.account.help;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.customcomponent.CustomTextView;

public class GettingStartedActivity extends BaseActivity {

    private TextView titleView;
    /**
     * Rows bound in setupViews; only freeFoodView's text is read again, as the detail header.
     */
    private CustomTextView overviewView, policyView, freeFoodView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_getting_started;
    }

    @Override
    protected void setupViews() {
        setupToolbar();

        overviewView = (CustomTextView) findViewById(R.id.tvOverview);
        overviewView.setOnClickListener(this);

        policyView = (CustomTextView) findViewById(R.id.tvPolicy);
        policyView.setOnClickListener(this);

        freeFoodView = (CustomTextView) findViewById(R.id.tvFreeFood);
        freeFoodView.setOnClickListener(this);


    }

    private void setupToolbar() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(getString(R.string.help_small));
    }

    /**
     * The up arrow is handled like the back key; other items are passed to the superclass.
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

        switch (view.getId()) {

            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.tvOverview:
                startActivity(new Intent(this, OverviewActivity.class));
                break;

            // The policy row opens the FAQ list, not a detail page.
            case R.id.tvPolicy:
                startActivity(new Intent(this, FaqActivity.class));
                break;

            case R.id.tvFreeFood: {
                Intent intent = new Intent(this, HelpDetailActivity.class);
                intent.putExtra("title", titleView.getText().toString().trim());
                // Only this caller lowercases the slug before sending it. HelpDetailActivity
                // lowercases it again, so the final request key is the same either way.
                intent.putExtra("slug", getString(R.string.free_food_slug).toLowerCase().trim());
                intent.putExtra("header", freeFoodView.getText().toString().trim());
                startActivity(intent);
                break;
            }

            default:
                break;

        }

    }
}
