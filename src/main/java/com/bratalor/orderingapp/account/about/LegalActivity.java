/*
 * Lists five legal topics and opens each one in HelpDetailActivity. setupViews first runs
 * setupToolbar, then binds the rows, then calls setTitleFromIntent to take the toolbar title from
 * the launching intent. A tap is routed by onClick to openHelpDetail, which passes the row text as
 * the header and the row's slug string resource as the content key. The current toolbar title is
 * also passed on as the next screen's title.
 */
package com.bratalor.orderingapp.account.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.account.help.HelpDetailActivity;
import com.bratalor.orderingapp.customcomponent.CustomTextView;

public class LegalActivity extends BaseActivity {

    private TextView titleView;
    /**
     * One field per legal row; onClick reads each row's text back when the row is tapped.
     */
    private CustomTextView copyrightView, termsView, privacyView, swLicenceView, gMapLicenceView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_legal;
    }

    @Override
    protected void setupViews() {
        setupToolbar();
        copyrightView = (CustomTextView) findViewById(R.id.tvCopyright);
        copyrightView.setOnClickListener(this);

        termsView = (CustomTextView) findViewById(R.id.tvTnC);
        termsView.setOnClickListener(this);

        privacyView = (CustomTextView) findViewById(R.id.tvPrivacyPolicy);
        privacyView.setOnClickListener(this);

        swLicenceView = (CustomTextView) findViewById(R.id.tvSwLicence);
        swLicenceView.setOnClickListener(this);

        gMapLicenceView = (CustomTextView) findViewById(R.id.tvGMapLicence);
        gMapLicenceView.setOnClickListener(this);

        // This must come after setupToolbar, because setTitleFromIntent writes to titleView and
        // setupToolbar is what assigns it.
        setTitleFromIntent();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        // This is the initial title, kept only when the launching intent carries no title extra.
        titleView.setText(R.string.create_new_pwd);
    }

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

    /**
     * The extras may be absent when the screen is started without them; in that case, or when the
     * title key is missing, the initial toolbar text stays.
     */
    private void setTitleFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("title")) {
            titleView.setText(bundle.getString("title"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Packs the three extras HelpDetailActivity reads: title (this screen's current toolbar text),
     * header (the tapped row's text) and slug. The slug is trimmed again here even though every
     * caller already trims it.
     */
    private void openHelpDetail(String header, String slug) {
        Intent intent = new Intent(this, HelpDetailActivity.class);
        intent.putExtra("title", titleView.getText().toString().trim());
        intent.putExtra("header", header);
        intent.putExtra("slug", slug.trim());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Each legal row pairs its visible text with the slug resource of the same position,
        // legal_item1_slug through legal_item5_slug in row order.
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.tvCopyright:
                openHelpDetail(copyrightView.getText().toString().trim(),
                        getString(R.string.legal_item1_slug).trim());
                break;

            case R.id.tvTnC:
                openHelpDetail(termsView.getText().toString().trim(),
                        getString(R.string.legal_item2_slug).trim());
                break;

            case R.id.tvPrivacyPolicy:
                openHelpDetail(privacyView.getText().toString().trim(),
                        getString(R.string.legal_item3_slug).trim());
                break;

            case R.id.tvSwLicence:
                openHelpDetail(swLicenceView.getText().toString().trim(),
                        getString(R.string.legal_item4_slug).trim());
                break;

            case R.id.tvGMapLicence:
                openHelpDetail(gMapLicenceView.getText().toString().trim(),
                        getString(R.string.legal_item5_slug).trim());
                break;

            default:
                break;


        }
    }

}
