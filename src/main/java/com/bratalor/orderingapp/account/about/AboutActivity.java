/*
 * Shows the about screen: a toolbar with an up arrow, three tappable rows and the installed app's
 * version name. getLayoutId names the layout and setupViews binds the views; both override
 * BaseActivity hooks. The activity registers itself as the click listener for each row, and
 * onClick routes every tap. Two rows open external web pages through ACTION_VIEW, and the legal
 * row opens LegalActivity with the row's own text as its title. The back image and the toolbar up
 * arrow both lead to onBackPressed.
 */
package com.bratalor.orderingapp.account.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.R;

public class AboutActivity extends BaseActivity {

    /**
     * Rows are bound in setupViews; legalView is read again in onClick for its label text.
     */
    private TextView rateUsView, likeUsView, legalView, versionView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void setupViews() {

        setupToolbar();

        rateUsView = (TextView) findViewById(R.id.tvRateUs);
        rateUsView.setOnClickListener(this);

        likeUsView = (TextView) findViewById(R.id.tvLikeUS);
        likeUsView.setOnClickListener(this);

        legalView = (TextView) findViewById(R.id.tvLegal);
        legalView.setOnClickListener(this);

        versionView = (TextView) findViewById(R.id.tvVersionName);
        // The version name comes from this package's own PackageInfo with flags 0, so the label
        // always matches the installed build.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionView.setText(pInfo.versionName);

    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvActionBarTitle)).setText(getString(R.string.about));
    }

    /**
     * The up arrow enabled in setupToolbar arrives as android.R.id.home and is handled like the
     * back key; any other item goes to the superclass.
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
        // Superclass handling runs first, then this switch; ids not listed fall to default and do
        // nothing.
        super.onClick(view);

        switch (view.getId()) {

            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.tvRateUs:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.orderingapp")));
                break;

            case R.id.tvLikeUS:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/examplepage/")));
                break;

            case R.id.tvLegal: {
                Intent intent = new Intent(this, LegalActivity.class);
                // The trimmed row text becomes the title extra, which
                // LegalActivity.setTitleFromIntent shows in its toolbar.
                intent.putExtra("title", legalView.getText().toString().trim());
                startActivity(intent);
                break;
            }

            default:
                break;


        }

    }
}
