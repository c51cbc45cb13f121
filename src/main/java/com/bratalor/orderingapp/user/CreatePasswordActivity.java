/*
 * Collects a new password twice and checks that both fields are filled and equal after trimming.
 * It then sends the password through updatePassword, and on success code 1000 opens LoginActivity
 * as a fresh task. Control runs from a tap on the save layout to onClick, then validateInput, then
 * submitPassword, and finally the Retrofit callback.
 */
package com.bratalor.orderingapp.user;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.model.UpdatePasswordResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreatePasswordActivity extends BaseActivity {

    private EditText newPasswordField;
    private EditText confirmPasswordField;

    /**
     * The save control is the layout with the llLogIn id. onClick matches that id to start
     * validation.
     */
    @Override
    protected void setupViews() {
        setupToolbar();
        LinearLayout saveLayout = (LinearLayout) findViewById(R.id.llLogIn);
        newPasswordField = (EditText) findViewById(R.id.etNewPassword);
        confirmPasswordField = (EditText) findViewById(R.id.etConfirmPassword);
        AppUtils.setEditTextGravity(newPasswordField);
        AppUtils.setEditTextGravity(confirmPasswordField);
        saveLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_password;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(R.string.create_new_pwd);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up behaves like the back key, so the previous screen is shown again.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The checks run in order, and only the first one that fails shows its dialog. Trimming
     * applies to both fields, so " abc " and "abc" count as a match.
     */
    private void validateInput() {

        if (newPasswordField.getText().toString().trim().equals("")) {
            networkHelper.showErrorDialog(getString(R.string.enter_new_password));
            return;
        }
        if (confirmPasswordField.getText().toString().trim().equals("")) {
            networkHelper.showErrorDialog(getString(R.string.enter_confirm_password));
            return;
        }
        if (!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
            networkHelper.showErrorDialog(getString(R.string.password_not_match));
            return;
        }
        submitPassword();
    }

    /**
     * Returns at once when AppUtils.checkConnectionOrPrompt reports true. The trimmed new password
     * is the only parameter, sent under the PrefKeys.passwordAlt key.
     */
    void submitPassword() {
        if (AppUtils.checkConnectionOrPrompt(this)) {
            return;
        }

        networkHelper.showProgress(getResources().getString(R.string.action_loading));
        Map<String, String> params = new HashMap<>();
        params.put(PrefKeys.passwordAlt, newPasswordField.getText().toString().trim());
        Call<UpdatePasswordResult> call = RetrofitClient.getApiService(this).updatePassword(params);
        call.enqueue(new Callback<UpdatePasswordResult>() {
            @Override
            public void onResponse(Call<UpdatePasswordResult> call, Response<UpdatePasswordResult> response) {
                AppLogger.verbose("Response "+response.body());
                networkHelper.hideProgress();
                UpdatePasswordResult result = response.body();
                if (response != null && result != null) {
                    if (result.getSuccess() != null) {
                        AppLogger.debug("" + result.getSuccess().getCode());
                    }
                    // There is no finish() call here. NEW_TASK together with CLEAR_TASK clears the
                    // existing task, and this screen goes with it.
                    if (result.getSuccess() != null && result.getSuccess().getCode() == 1000) {
                        Intent intent = new Intent(CreatePasswordActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        // Any result other than code 1000 shows the server's error message, and
                        // the user stays on this screen.
                        String error = result.getError().getMessage();
                        networkHelper.showErrorDialog(error);
                    }
                } else {
                    networkHelper.showErrorDialog(getString(R.string.error_try_again));
                }
            }

            @Override
            public void onFailure(Call<UpdatePasswordResult> call, Throwable t) {
                // A transport failure closes the progress dialog and shows a generic retry
                // message, and both fields keep their text.
                AppLogger.verbose("onFailure " + t.getMessage());
                networkHelper.hideProgress();
                networkHelper.showErrorDialog(getString(R.string.error_try_again));
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.llLogIn){
            validateInput();
        }
    }
}
