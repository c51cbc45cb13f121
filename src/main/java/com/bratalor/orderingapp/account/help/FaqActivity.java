/*
 * Shows six FAQ rows and opens the chosen one in HelpDetailActivity. setupViews binds the rows
 * after setupToolbar has set the toolbar title. onClick maps row N to the faq_itemN_slug string
 * resource and calls openHelpDetail with the trimmed row text as the header. The toolbar title is
 * sent along as the detail screen's title.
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

public class FaqActivity extends BaseActivity {

    private TextView titleView;
    /**
     * The numbering of these fields matches the tvItemN view ids and the faq_itemN_slug resources,
     * so items 1 to 6 stay aligned across the layout, this class and the strings.
     */
    private CustomTextView item1View, item2View, item3View, item4View, item5View, item6View;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq;
    }

    /**
     * Every row gets this activity as its click listener; rows without a listener would never
     * reach onClick.
     */
    @Override
    protected void setupViews() {
        setupToolbar();

        item1View = (CustomTextView) findViewById(R.id.tvItem1);
        item1View.setOnClickListener(this);

        item2View = (CustomTextView) findViewById(R.id.tvItem2);
        item2View.setOnClickListener(this);

        item3View = (CustomTextView) findViewById(R.id.tvItem3);
        item3View.setOnClickListener(this);

        item4View = (CustomTextView) findViewById(R.id.tvItem4);
        item4View.setOnClickListener(this);

        item5View = (CustomTextView) findViewById(R.id.tvItem5);
        item5View.setOnClickListener(this);

        item6View = (CustomTextView) findViewById(R.id.tvItem6);
        item6View.setOnClickListener(this);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // titleView is stored so openHelpDetail can copy its text into the title extra.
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
     * Bundles title, header and slug for HelpDetailActivity, which lowercases the slug, hyphenates
     * it and strips a trailing question mark before requesting content.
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

        // Rows go in order: tvItem1 uses faq_item1_slug, and so on through tvItem6 with
        // faq_item6_slug; unknown ids do nothing.
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.tvItem1:
                openHelpDetail(item1View.getText().toString().trim(),
                        getString(R.string.faq_item1_slug).trim());
                break;

            case R.id.tvItem2:
                openHelpDetail(item2View.getText().toString().trim(),
                        getString(R.string.faq_item2_slug).trim());
                break;

            case R.id.tvItem3:
                openHelpDetail(item3View.getText().toString().trim(),
                        getString(R.string.faq_item3_slug).trim());
                break;

            case R.id.tvItem4:
                openHelpDetail(item4View.getText().toString().trim(),
                        getString(R.string.faq_item4_slug).trim());
                break;

            case R.id.tvItem5:
                openHelpDetail(item5View.getText().toString().trim(),
                        getString(R.string.faq_item5_slug).trim());
                break;

            case R.id.tvItem6:
                openHelpDetail(item6View.getText().toString().trim(),
                        getString(R.string.faq_item6_slug).trim());
                break;

            default:
                break;
        }
    }
}
