/*
 * Loads one help or legal article from the server and shows it as HTML. loadFromIntent reads the
 * title, header and slug extras sent by the help and legal list screens. It normalises the slug
 * and passes it to fetchContent, which posts the slug and the saved language preference through
 * RetrofitClient. On success the article HTML goes into the WebView. On a 401 error body the
 * screen closes, or, for a logged-in user, the task restarts at HomeActivity. Other server errors
 * are shown in a dialog.
 */
package com.bratalor.orderingapp.account.help;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.ContentResult;
import com.bratalor.orderingapp.model.StaticContent;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.AppConstants;
import com.bratalor.orderingapp.util.AppLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpDetailActivity extends BaseActivity {

    private TextView titleView;
    private CustomTextView headerView;
    /**
     * The article body arrives as an HTML string and is loaded straight into this view, not from a
     * URL.
     */
    private WebView contentWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_detail;
    }

    @Override
    protected void setupViews() {
        setupToolbar();

        headerView = (CustomTextView) findViewById(R.id.tvTitle);
        contentWebView = (WebView) findViewById(R.id.wvContent);
        // The UTF-8 default matches the charset given to loadData, so non-ASCII article text
        // decodes consistently.
        contentWebView.getSettings().setDefaultTextEncodingName("utf-8");

        loadFromIntent();

    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        // This is the initial title; loadFromIntent replaces it when a title extra is present.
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
     * Sets the title and header from the extras, then builds the slug. Example: "How to reset
     * password?" becomes "how to reset password?", then "how-to-reset-password?", and
     * stripTrailingQuestion finally gives "how-to-reset-password". Only single spaces are
     * replaced, one hyphen each.
     */
    private void loadFromIntent() {
        Bundle bundle = getIntent().getExtras();
        String slug;

        if (bundle != null) {
            if (bundle.containsKey("title")) {
                titleView.setText(bundle.getString("title"));
            }

            if (bundle.containsKey("header")) {
                headerView.setText(bundle.getString("header"));

            }
        }
        // The server expects a lowercase, hyphen-separated slug
        slug = bundle.getString("slug").toLowerCase()
                .trim().replaceAll(" ", "-")
                .toLowerCase();
        // The raw slug, lowercased and trimmed but not yet hyphenated, is compared without regard
        // to case against the terms_and_conditions_slug resource. A match is replaced by the fixed
        // key "terms-conditions".
        if (bundle.getString("slug").toLowerCase().trim().
                equalsIgnoreCase(getString(R.string.terms_and_conditions_slug))) {
            slug = "terms-conditions";
        }
        AppLogger.debug("Slug::->" + slug);
        // Any trailing question mark is dropped last, after hyphenation, so the key never ends in
        // "?".
        fetchContent(stripTrailingQuestion(slug));
    }

    /**
     * Removes only a single trailing '?'. Null or empty input is returned unchanged, and "faq??"
     * becomes "faq?".
     */
    public String stripTrailingQuestion(String str) {
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == '?') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * The request is sent only when checkConnectionOrPrompt returns false. The progress indicator
     * shown here is hidden in both onResponse and onFailure.
     */
    void fetchContent(String slug) {
        if (!networkHelper.checkConnectionOrPrompt(HelpDetailActivity.this)) {

            networkHelper.showProgress(getResources().getString(R.string.action_loading));
            Map<String, String> params = new HashMap<>();
            params.put(AppConstants.SLUG, slug);
            // The language parameter comes from the saved preference, defaulting to "ar", and is
            // lowercased and trimmed.
            params.put(AppConstants.LANGUAGE, BratalorApplication.getInstance().getPreferences()
                    .getString(AppConstants.languageType, "ar")
                    .toLowerCase().trim());

            Call<ContentResult> call = RetrofitClient.getApiService(this).getContent(params);
            // enqueue runs the call asynchronously and delivers the callbacks later, so the views
            // touched in them must still exist when the response arrives.
            call.enqueue(new Callback<ContentResult>() {
                @Override
                public void onResponse(Call<ContentResult> call, Response<ContentResult> response) {

                    networkHelper.hideProgress();
                    // A non-null error body always ends the callback at the return below, so the
                    // success parsing further down runs only when there is no error body.
                    if (response.errorBody() != null) {
                        try {
                            String errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);
                            // A lenient parser accepts slightly malformed JSON in error bodies. A
                            // parse failure lands in the catch and is only logged.
                            Gson gson = new GsonBuilder().setLenient().create();
                            TokenErrorResult errorResult = gson.fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without an error object, has no code to act on
                            if (errorResult == null || errorResult.getError() == null) {
                                return;
                            }
                            AppLogger.verbose("getError " + errorResult.getError().getMessage());

                            // Expired session: leave, or restart from home when the user is logged in
                            if (errorResult.getError().getCode() == 401) {

                                // A user who is not logged in just leaves this screen. A logged-in
                                // user gets a new task rooted at HomeActivity, with isTokenExpired
                                // set to true.
                                if (!BratalorApplication.getInstance().getPreferences().getBoolean("isLogin", false)) {
                                    finish();
                                } else {
                                    Intent intent = new Intent(HelpDetailActivity.this, HomeActivity.class);
                                    // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                    // HomeActivity becomes the only activity and back cannot
                                    // return to stale screens.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("isTokenExpired", true);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    ContentResult contentResult = response.body();
                    if (response != null && contentResult != null) {
                        // Only success code 1000 counts as a loaded article. Any other code, or a
                        // missing success object, takes the error branch.
                        if (contentResult.getSuccess() != null &&
                                contentResult.getSuccess().getCode() == 1000) {

                            StaticContent staticContent = contentResult.getStaticContent();
                            // JavaScript is enabled before loadData, so scripts embedded in the
                            // article HTML can run.
                            contentWebView.getSettings().setJavaScriptEnabled(true);
                            contentWebView.loadData(staticContent.getContent(), "text/html; charset=utf-8", "UTF-8");
                            // The client is attached after loadData, and its overrides only call
                            // the superclass.
                            contentWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                }
                            });

                        } else {
                            // The server's error message is shown to the user in a dialog.
                            String message = contentResult.getError().getMessage();
                            networkHelper.showErrorDialog(message);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ContentResult> call, Throwable t) {

                    // Network failures are only logged; the progress indicator is hidden and the
                    // WebView stays empty.
                    AppLogger.verbose("onFailure " + t.getMessage());
                    networkHelper.hideProgress();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The only view handled here is the back image; every other id does nothing.
        switch (view.getId()) {

            case R.id.ivBack:
                onBackPressed();
                break;

            default:
                break;
        }
    }
}
