/*
 * Lists three account editing topics and opens the chosen one in HelpDetailActivity. setupToolbar
 * assigns titleView before setupViews binds the rows, and openHelpDetail later reads that title
 * back. onClick maps each row to its slug string resource and hands the row text over as the
 * header.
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

public class EditAccountActivity extends BaseActivity {

    private TextView titleView;
    /**
     * One field per topic row; each row's text becomes the header of the detail screen.
     */
    private CustomTextView resetPasswordView, editPersonalInfoView, updateLocationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_account;
    }

    @Override
    protected void setupViews() {
        setupToolbar();

        resetPasswordView = (CustomTextView) findViewById(R.id.tvResetPassword);
        resetPasswordView.setOnClickListener(this);

        editPersonalInfoView = (CustomTextView) findViewById(R.id.tvEditPersonalInfo);
        editPersonalInfoView.setOnClickListener(this);

        updateLocationView = (CustomTextView) findViewById(R.id.tvUpdateLocation);
        updateLocationView.setOnClickListener(this);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(getString(R.string.help_small));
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The slug is passed on as given; all three callers in onClick trim it first.
     */
    private void openHelpDetail(String header, String slug) {
        Intent intent = new Intent(this, HelpDetailActivity.class);
        intent.putExtra("title", titleView.getText().toString().trim());
        intent.putExtra("header", header);
        intent.putExtra("slug", slug);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Each case pairs a row with its own slug resource; a new row needs both a listener in
        // setupViews and a case here.
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.tvResetPassword:
                openHelpDetail(resetPasswordView.getText().toString().trim(),
                        getString(R.string.how_to_reset_password_slug).trim());
                break;

            case R.id.tvEditPersonalInfo:
                openHelpDetail(editPersonalInfoView.getText().toString().trim(),
                        getString(R.string.edit_personal_info_slug).trim());
                break;

            // The location row maps to the my_saved_places_slug resource.
            case R.id.tvUpdateLocation:
                openHelpDetail(updateLocationView.getText().toString().trim(),
                        getString(R.string.my_saved_places_slug).trim());
                break;

            default:
                break;
        }
    }
}
