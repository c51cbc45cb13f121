/*
 * Account help menu with two rows. The edit row opens EditAccountActivity, a further list of
 * topics. The verify row goes straight to HelpDetailActivity with a title, slug and header, the
 * same three extras the other help lists send. The toolbar title is set in setupToolbar and kept
 * in titleView so that onClick can pass it on.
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

public class AccountActivity extends BaseActivity {

    private TextView titleView;
    private CustomTextView editView, verifyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void setupViews() {
        setupToolbar();

        editView = (CustomTextView) findViewById(R.id.tvEdit);
        editView.setOnClickListener(this);

        verifyView = (CustomTextView) findViewById(R.id.tvVerify);
        verifyView.setOnClickListener(this);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept as a field because onClick reads this text back for the title extra.
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(getString(R.string.help_small));
    }

    /**
     * The up arrow is consumed and treated as back; other menu items go to the superclass.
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
            case R.id.tvEdit:
                startActivity(new Intent(this, EditAccountActivity.class));
                break;

            // Title comes from the toolbar, slug from the verify_my_acc_slug resource, and header
            // from the tapped row's text. HelpDetailActivity turns the slug into its request key.
            case R.id.tvVerify: {
                Intent intent = new Intent(this, HelpDetailActivity.class);
                intent.putExtra("title", titleView.getText().toString().trim());
                intent.putExtra("slug", getString(R.string.verify_my_acc_slug).trim());
                intent.putExtra("header", verifyView.getText().toString().trim());
                startActivity(intent);

                break;
            }

            case R.id.ivBack:
                onBackPressed();
                break;

            default:
                break;
        }
    }
}
