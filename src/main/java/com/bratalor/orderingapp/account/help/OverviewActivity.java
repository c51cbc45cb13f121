/*
 * Shows a help screen with six tappable topic entries under a toolbar that has an up arrow and a
 * custom title. setupViews binds the toolbar first, then each entry view with this activity as its
 * click listener. onClick maps the tapped view's id to that entry's displayed text and a slug
 * string resource, and openHelpDetail sends both, plus the toolbar title, to HelpDetailActivity.
 * The up arrow and a click on ivBack both go through onBackPressed.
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

public class OverviewActivity extends BaseActivity {

    /**
     * Filled by setupToolbar; openHelpDetail reads its text as the detail screen's title, so
     * setupToolbar must run before any entry can be clicked.
     */
    private TextView actionBarTitle;
    private CustomTextView item1Text;
    private CustomTextView item2Text;
    private CustomTextView item3Text;
    private CustomTextView item4Text;
    private CustomTextView item5Text;
    private CustomTextView item6Text;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_overview;
    }

    @Override
    protected void setupViews() {
        // Runs before the entries are bound, so actionBarTitle is already set by the time a click
        // can reach openHelpDetail.
        setupToolbar();
        item1Text = (CustomTextView) findViewById(R.id.tvItem1);
        item1Text.setOnClickListener(this);

        item2Text = (CustomTextView) findViewById(R.id.tvItem2);
        item2Text.setOnClickListener(this);

        item3Text = (CustomTextView) findViewById(R.id.tvItem3);
        item3Text.setOnClickListener(this);

        item4Text = (CustomTextView) findViewById(R.id.tvItem4);
        item4Text.setOnClickListener(this);

        item5Text = (CustomTextView) findViewById(R.id.tvItem5);
        item5Text.setOnClickListener(this);

        item6Text = (CustomTextView) findViewById(R.id.tvItem6);
        item6Text.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden; the layout's tvActionBarTitle TextView shows the
        // text instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(getString(R.string.help_small));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultVal = false;
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in setupToolbar arrives with this id; it is handled as a back
            // press and returns true to mark the event consumed.
            case android.R.id.home:
                onBackPressed();
                resultVal = true;
                break;
            default:
                resultVal = super.onOptionsItemSelected(item);
                break;
        }
        return resultVal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void openHelpDetail(String header, String slug) {
        Intent calledIntent = new Intent(OverviewActivity.this, HelpDetailActivity.class);
        // Passes three string extras under the keys title, header and slug; the title is the
        // toolbar text with surrounding whitespace trimmed.
        calledIntent.putExtra("title", actionBarTitle.getText().toString().trim());
        calledIntent.putExtra("header", header);
        calledIntent.putExtra("slug", slug);
        startActivity(calledIntent);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs before the id switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            // Each entry sends its own on-screen text as the header and its matching slug
            // resource, both trimmed; ids not listed fall to the default and do nothing.
            case R.id.tvItem1:
                openHelpDetail(item1Text.getText().toString().trim(),
                        getString(R.string.overview_item1_slug).trim());
                break;
            case R.id.tvItem2:
                openHelpDetail(item2Text.getText().toString().trim(),
                        getString(R.string.overview_item2_slug).trim());
                break;
            case R.id.tvItem3:
                openHelpDetail(item3Text.getText().toString().trim(),
                        getString(R.string.overview_item3_slug).trim());
                break;
            case R.id.tvItem4:
                openHelpDetail(item4Text.getText().toString().trim(),
                        getString(R.string.overview_item4_slug).trim());
                break;
            case R.id.tvItem5:
                openHelpDetail(item5Text.getText().toString().trim(),
                        getString(R.string.overview_item5_slug).trim());
                break;
            case R.id.tvItem6:
                openHelpDetail(item6Text.getText().toString().trim(),
                        getString(R.string.overview_item6_slug).trim());
                break;
            default:
                break;
        }
    }
}
