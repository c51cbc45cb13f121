/*
 * Lets the signed-in user edit their profile. The first name, last name, email, image and mobile
 * number are prefilled from PreferenceStore. When started with isFromRegister set to 1, a mobile
 * number row with a country dial code is also shown and sent. Tapping the picture asks for storage
 * permission and then opens networkHelper's image picker. Results with request code 1 or 2 come
 * back in onActivityResult, and saveBitmap writes them as a JPEG whose path is kept in imagePath.
 * The check menu item runs validateInputs and then updateProfile, whose success writes the values
 * back to the preferences and closes the screen.
 */
package com.bratalor.orderingapp.account;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.country.picker.dialog.CountryPicker;
import com.country.picker.listener.CountryPickerListener;
import com.country.picker.model.CountryInfo;
import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.model.UpdateProfileResult;
import com.bratalor.orderingapp.user.MobileVerificationActivity;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.BitmapUtils;
import com.bratalor.orderingapp.util.PermissionHelper;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.bratalor.orderingapp.util.ProfileImageTransform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditMyAccountActivity extends BaseActivity implements View.OnFocusChangeListener {
    private EditText firstNameEdit, lastNameEdit, emailEdit, phoneEdit;
    private TextInputLayout firstNameLayout, lastNameLayout, emailLayout;
    private TextView firstNameError, lastNameError, emailError, mobileNumberError;
    /**
     * Shared result flag that validateInputs rewrites on every call; its value is only meaningful
     * right after that call returns.
     */
    private boolean isValid = false;
    private LinearLayout mobileNumberLayout, countryLayout;
    private TextView countryCodeView;
    private View firstNameContainer, lastNameContainer, emailContainer, mobileNumberContainer;
    private ImageView countryFlagView;

    private PreferenceStore prefs;
    private ImageView profileImageView;
    private PermissionHelper permissionHelper;

    /**
     * Stays 0 unless the launch extra is present. The value 1 changes four things: the mobile row
     * is shown, area code and number are sent, the updateProfileMigrated endpoint is used, and
     * MobileVerificationActivity opens on success.
     */
    private int fromRegister;
    /**
     * profileImagePrefix names the temp JPEG files. imagePath stays empty until saveBitmap writes
     * a file, and updateProfile attaches an image part only when it is non-empty.
     */
    private String profileImagePrefix = "ProfileImage", imagePath = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_my_account;
    }

    /**
     * Reads the launch extra, binds every view and fills the fields from the stored preferences;
     * the listeners and request code read the fields assigned here, so it has to run before any of
     * them.
     */
    @Override
    protected void setupViews() {
        Bundle data = getIntent().getExtras();
        // Without the extra, fromRegister keeps its default 0 and the screen acts as a plain
        // profile edit.
        if (data != null && data.containsKey("isFromRegister")) {
            fromRegister = data.getInt("isFromRegister", 0);
        }

        prefs = BratalorApplication.getInstance().getPreferences();
        permissionHelper = new PermissionHelper(this);
        setupToolbar();
        // Keeps the keyboard closed when the screen opens, even though the text fields are
        // prefilled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mobileNumberLayout = (LinearLayout) findViewById(R.id.llMobileNumber);

        countryCodeView = (TextView) findViewById(R.id.tvCountryCode);
        countryLayout = (LinearLayout) findViewById(R.id.llCountry);
        countryFlagView = (ImageView) findViewById(R.id.ivCountry);
        // The country row and the profile picture both send their taps to onClick, which tells
        // them apart by view id.
        countryLayout.setOnClickListener(this);

        firstNameContainer = findViewById(R.id.vFirstName);
        lastNameContainer = findViewById(R.id.vLastName);
        emailContainer = findViewById(R.id.vEmail);
        mobileNumberContainer = findViewById(R.id.vMobileNumber);

        firstNameEdit = (EditText) findViewById(R.id.etFirstName);
        // Each field's focus change recolours its underline view and swaps its hint in
        // onFocusChange.
        firstNameEdit.setOnFocusChangeListener(this);
        lastNameEdit = (EditText) findViewById(R.id.etLastName);
        lastNameEdit.setOnFocusChangeListener(this);
        emailEdit = (EditText) findViewById(R.id.etEmail);
        emailEdit.setOnFocusChangeListener(this);
        phoneEdit = (EditText) findViewById(R.id.etPhone);
        phoneEdit.setOnFocusChangeListener(this);

        profileImageView = (ImageView) findViewById(R.id.imgProfilePic);
        profileImageView.setOnClickListener(this);

        firstNameLayout = (TextInputLayout) findViewById(R.id.tilFirstName);
        lastNameLayout = (TextInputLayout) findViewById(R.id.tilLastName);
        emailLayout = (TextInputLayout) findViewById(R.id.tilEmail);

        firstNameError = (TextView) findViewById(R.id.tvFirstNameError);
        lastNameError = (TextView) findViewById(R.id.tvLastNameError);
        emailError = (TextView) findViewById(R.id.tvEmailError);
        mobileNumberError = (TextView) findViewById(R.id.tvMobileNumberError);

        firstNameEdit.setText(prefs.getString("firstName", ""));
        // Places the cursor after the trimmed text; the trimmed length is never longer than the
        // text, so the index stays in range.
        firstNameEdit.setSelection(firstNameEdit.getText().toString().trim().length());
        lastNameEdit.setText(prefs.getString("lastName", ""));
        lastNameEdit.setSelection(lastNameEdit.getText().toString().trim().length());
        emailEdit.setText(prefs.getString("email", ""));
        emailEdit.setSelection(emailEdit.getText().toString().trim().length());

        // Filled fields get the caps label and empty ones get the plain hint, the same choice
        // onFocusChange makes when a field loses focus.
        if (firstNameEdit.getText().toString().trim().length() > 0) {
            firstNameLayout.setHint(getResources().getString(R.string.first_name_caps));
        } else {
            firstNameLayout.setHint(getResources().getString(R.string.first_name));
        }

        if (lastNameEdit.getText().toString().trim().length() > 0) {
            lastNameLayout.setHint(getResources().getString(R.string.last_name_caps));
        } else {
            lastNameLayout.setHint(getResources().getString(R.string.last_name));
        }
        if (emailEdit.getText().toString().trim().length() > 0) {
            emailLayout.setHint(getResources().getString(R.string.email));
        } else {
            emailLayout.setHint(getResources().getString(R.string.email_hint_name));
        }

        AppUtils.setEditTextGravity(emailEdit);
        AppUtils.setEditTextGravity(firstNameEdit);
        AppUtils.setEditTextGravity(lastNameEdit);
        AppUtils.setLayoutGravity(emailLayout);
        AppUtils.setLayoutGravity(firstNameLayout);
        AppUtils.setLayoutGravity(lastNameLayout);

        // loadProfileImage picks between a local file, a remote address and the placeholder based
        // on the stored string.
        loadProfileImage(prefs.getString("image", "") + "");

        // The mobile row is only editable on the register path; otherwise its views exist but are
        // hidden.
        if (fromRegister == 1) {
            mobileNumberLayout.setVisibility(View.VISIBLE);
        } else {
            mobileNumberLayout.setVisibility(View.GONE);
        }

        // stored as "<dial code> <number>" when a dial code is present
        String mobileNumber = prefs.getString("mobileNumber", "").trim();
        // Counts the space-separated pieces of the untrimmed stored value. For example, "+44
        // 12345" gives 2 pieces, so "+44" becomes the area code and "12345" the number, while
        // "12345" gives 1 piece and fills the field with the whole value. Only the first two
        // pieces are read.
        int partCount = prefs.getString("mobileNumber", "").split(" ").length;
        String phoneNumber = "";
        if (TextUtils.isEmpty(mobileNumber) || mobileNumber.trim().isEmpty() || partCount <= 1) {
            phoneNumber = prefs.getString("mobileNumber", "");
        } else {
            String areaCode = mobileNumber.split(" ")[0];
            phoneNumber = mobileNumber.split(" ")[1];
            if (areaCode.trim().length() > 0 && !areaCode.trim().isEmpty()) {
                // Sets the flag and the dial code text from the stored code, so updateProfile
                // sends it back unchanged unless the user picks another country.
                showCountryByDialCode(areaCode);
            }
        }
        phoneEdit.setText(phoneNumber + "");
    }

    /**
     * Applies ProfileImageTransform in all three cases. A path containing the external storage
     * directory, such as one made by saveBitmap, is loaded as a file Uri without fit(). Any other
     * non-empty string goes to Picasso as given with fit(), and an empty string loads the
     * placeholder drawable itself.
     */
    private void loadProfileImage(String profileUrl) {

        if (profileUrl.contains(Environment.getExternalStorageDirectory().toString())) {
            Uri imageuri = Uri.fromFile(new File(profileUrl));
            Picasso.with(EditMyAccountActivity.this)
                    .load(imageuri.toString())
                    .transform(new ProfileImageTransform())
                    .placeholder(R.drawable.img_user_small_placeholder)
                    .into(profileImageView);
        } else if (!"".equals(profileUrl)) {
            Picasso.with(EditMyAccountActivity.this)
                    .load(profileUrl)
                    .transform(new ProfileImageTransform())
                    .fit()
                    .placeholder(R.drawable.img_user_small_placeholder)
                    .into(profileImageView);
        } else {
            Picasso.with(EditMyAccountActivity.this)
                    .load(R.drawable.img_user_small_placeholder)
                    .transform(new ProfileImageTransform())
                    .fit()
                    .placeholder(R.drawable.img_user_small_placeholder)
                    .into(profileImageView);
        }
    }

    /**
     * Replaces the default action bar title with the custom title view and shows the up arrow,
     * which onOptionsItemSelected turns into onBackPressed.
     */
    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvActionBarTitle)).setText(getString(R.string.edit_account));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // menu_check supplies the iCheck item, which triggers validation and the upload.
        getMenuInflater().inflate(R.menu.menu_check, menu);

        return true;
    }

    /**
     * Results other than RESULT_OK, such as a cancelled pick, are ignored. Both accepted request
     * codes end in saveBitmap, so the preview and imagePath are updated the same way whether the
     * image came as a bitmap extra or a content uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // bitmap delivered in the "data" extra
                if (data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    saveBitmap(bitmap);
                }
            } else if (requestCode == 2) {
                // image picked by content uri
                Uri imageUri = data.getData();

                String path = getPathFromUri(imageUri);
                // With no file path for the picked image the picture stays as it was
                if (path == null) {
                    return;
                }
                File file = new File(path);

                // Decodes the picked file through BitmapUtils. A null bitmap from an unreadable
                // file is caught by saveBitmap's own check.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(), 500);
                saveBitmap(bitmap);
            }
        }
    }

    /**
     * Returns the MediaStore DATA column of the first matching row, or null when the resolver
     * returns no cursor, no row or no such column. The cursor is closed before returning.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex gives -1 for a missing column and moveToFirst gives false for an
            // empty cursor; the checks run in that order, so either case yields null instead of
            // throwing.
            String returnString = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            return returnString;
        } else
            return null;

    }


    /**
     * Writes the bitmap as a quality-90 JPEG into the external storage root, under a unique name
     * made by createTempFile from profileImagePrefix. Every call makes a new file; earlier ones
     * are not removed.
     */
    private void saveBitmap(Bitmap bitmap) {
        // No picture (an undecodable file, say) writes no file and keeps the current one
        if (bitmap == null) {
            return;
        }
        File imagesFolder = new File(Environment.getExternalStorageDirectory().toString());
        // The mkdirs result is ignored; if the folder already exists this changes nothing.
        imagesFolder.mkdirs();

        try {
            File image = File.createTempFile(profileImagePrefix, ".jpg", imagesFolder);

            FileOutputStream fileOutputStream = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // imagePath changes only after the stream is flushed and closed, so a failed write
            // leaves the previous path in place.
            imagePath = image.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so the preview then shows the previous imagePath, or the
        // placeholder if none was saved.
        loadProfileImage(imagePath);
    }


    /**
     * Sends the profile as a multipart request. Name and email are always sent trimmed. The area
     * code and mobile number are added only when fromRegister is 1, and that case also picks the
     * updateProfileMigrated endpoint. The image part stays null unless saveBitmap stored a file
     * during this visit.
     */
    void updateProfile() {
        // The request is built only when checkConnectionOrPrompt returns false; otherwise nothing
        // is sent and no progress is shown.
        if (!networkHelper.checkConnectionOrPrompt(EditMyAccountActivity.this)) {

            // Progress is hidden as the first step of both onResponse and onFailure, so every
            // early return below leaves it closed.
            networkHelper.showProgress(getResources().getString(R.string.action_updating));
            // Each text field goes in as its own form part keyed by a PrefKeys name; the values
            // are trimmed, so surrounding spaces typed by the user are not sent.
            Map<String, RequestBody> params = new HashMap<>();
            RequestBody firstName =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"), firstNameEdit.getText().toString().trim());
            RequestBody lastName =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"), lastNameEdit.getText().toString().trim());
            RequestBody email =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"), emailEdit.getText().toString().trim());
            params.put(PrefKeys.firstName, firstName);
            params.put(PrefKeys.lastName, lastName);
            params.put(PrefKeys.email, email);

            if (fromRegister == 1) {
                // countryCodeView holds whatever showCountryPicker or showCountryByDialCode last
                // set.
                RequestBody mobileCountryCode =
                        RequestBody.create(
                                MediaType.parse("multipart/form-data"), countryCodeView.getText().toString().trim());

                RequestBody mobileNo =
                        RequestBody.create(
                                MediaType.parse("multipart/form-data"), phoneEdit.getText().toString().trim());
                params.put(PrefKeys.areaCode, mobileCountryCode);
                params.put(PrefKeys.mobileNumber, mobileNo);
            }

            MultipartBody.Part body = null;
            // The File object is made even when imagePath is empty, but it is only read inside the
            // non-empty branch.
            File imageFile = new File(imagePath);
            if (!imagePath.equals("")) {
                RequestBody reqFileProfile = RequestBody.create(MediaType.parse("image/*"), imageFile);
                // MultipartBody.Part is used to send also the actual file name
                body = MultipartBody.Part.createFormData(PrefKeys.profileImage, imageFile.getName(), reqFileProfile);

            }
            Call<UpdateProfileResult> updateCall = null;
            if (fromRegister == 1) {
                updateCall = RetrofitClient.getApiService(EditMyAccountActivity.this)
                        .updateProfileMigrated(params, body);
            } else {
                updateCall = RetrofitClient.getApiService(EditMyAccountActivity.this)
                        .updateProfile(params, body);
            }

            // The call runs asynchronously; Retrofit delivers the callbacks on the Android main
            // thread, which lets them touch views and start activities directly.
            updateCall.enqueue(new Callback<UpdateProfileResult>() {
                @Override
                public void onResponse(Call<UpdateProfileResult> call, Response<UpdateProfileResult> response) {
                    networkHelper.hideProgress();
                    // A non-null error body means the server answered with a non-success status;
                    // that body is read once as a string, logged and parsed as TokenErrorResult.
                    if (response.errorBody() != null) {
                        String errorJson = null;
                        try {
                            errorJson = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorJson);
                            // Lenient parsing accepts JSON that strict Gson would reject.
                            // Malformed text still ends in the JsonSyntaxException catch below.
                            Gson gson = new GsonBuilder().setLenient().create();
                            TokenErrorResult errorResult = gson.fromJson(errorJson, TokenErrorResult.class);
                            // An empty body, or one without an error object, has no code to act on
                            if (errorResult == null || errorResult.getError() == null) {
                                return;
                            }
                            AppLogger.verbose("getError " + errorResult.getError().getMessage());
                            // Only an error code of 401 acts: the task is cleared and HomeActivity
                            // starts with isTokenExpired set to true. Any other error code is
                            // logged and nothing is shown to the user.
                            if (errorResult.getError().getCode() == 401) {
                                Intent intent = new Intent(EditMyAccountActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("isTokenExpired", true);
                                startActivity(intent);
                                finish();
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            // handle failure to read or parse error
                            e.printStackTrace();
                        }
                    } else {
                        UpdateProfileResult updateProfileResult = response.body();
                        if (response == null || null == updateProfileResult) {
                            return;
                        }
                        // Success requires a success object with code 1000. Any other reply shows
                        // the error message from the result in a dialog and keeps the screen open
                        // for another try.
                        if (updateProfileResult.getSuccess() != null && updateProfileResult.getSuccess().getCode() == 1000) {

                            // The saved names and email come from the text fields, not from the
                            // reply. Only the image is taken from the returned customer, and the
                            // mobile number is not stored here.
                            prefs.putString("firstName", firstNameEdit.getText().toString().trim());
                            prefs.putString("lastName", lastNameEdit.getText().toString().trim());
                            prefs.putString("email", emailEdit.getText().toString().trim());

                            if (updateProfileResult != null && updateProfileResult.getCustomer() != null) {
                                prefs.putString("image", updateProfileResult.getCustomer().getImage());
                            }
                            // The result is set before finishing so the caller receives RESULT_OK.
                            // On the register path, MobileVerificationActivity is started with
                            // isFromRegister set to 5 before this screen closes.
                            setResult(RESULT_OK);
                            if (fromRegister == 1) {
                                Intent intent = new Intent(EditMyAccountActivity.this, MobileVerificationActivity.class);
                                intent.putExtra("isFromRegister", 5);
                                startActivity(intent);
                            }
                            finish();

                        } else {

                            String message = updateProfileResult.getError().getMessage();
                            networkHelper.showErrorDialog(message);

                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateProfileResult> call, Throwable t) {
                    networkHelper.hideProgress();
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });
        }
    }

    /**
     * Checks email, then last name, then first name, and each failure requests focus. The last
     * failure therefore ends up focused: with an empty first name and a bad email, the first name
     * field gets focus. The three error labels are hidden only when all three pass together. The
     * mobile check runs last, so on the register path its failure sets the result to false and
     * takes the focus.
     */
    private boolean validateInputs() {
        String fName = firstNameEdit.getText().toString().trim();
        String lName = lastNameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String mob = phoneEdit.getText().toString().trim();

        if (!AppUtils.isValidEmail(email)) {
            emailEdit.requestFocus();
            emailError.setText(getString(R.string.error_required));
            emailError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        if (TextUtils.isEmpty(lName)) {
            lastNameEdit.requestFocus();
            lastNameError.setText(getString(R.string.error_required));
            lastNameError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (TextUtils.isEmpty(fName)) {
            firstNameEdit.requestFocus();
            firstNameError.setText(getString(R.string.error_required));
            firstNameError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (!TextUtils.isEmpty(fName) && !TextUtils.isEmpty(lName) && AppUtils.isValidEmail(email)) {
            firstNameError.setVisibility(View.INVISIBLE);
            lastNameError.setVisibility(View.INVISIBLE);
            emailError.setVisibility(View.INVISIBLE);
            isValid = true;
        }
        if (fromRegister == 1 && TextUtils.isEmpty(mob)) {
            phoneEdit.requestFocus();
            mobileNumberError.setText(getString(R.string.error_required));
            mobileNumberError.setVisibility(View.VISIBLE);
            isValid = false;
        } else {
            mobileNumberError.setVisibility(View.INVISIBLE);
        }
        return isValid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            // The up arrow behaves like the back key. The check item uploads only when
            // validateInputs returns true.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.iCheck:
                if (validateInputs()) {
                    updateProfile();
                }
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etFirstName:
                if (hasFocus) {
                    firstNameContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                    firstNameLayout.setHint(getResources().getString(R.string.first_name_caps));
                } else {
                    firstNameContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.color_gray_dark));
                    if (firstNameEdit.getText().toString().trim().length() > 0) {
                        firstNameLayout.setHint(getResources().getString(R.string.first_name_caps));
                    } else {
                        firstNameLayout.setHint(getResources().getString(R.string.first_name));
                    }
                }
                break;
            case R.id.etLastName:
                if (hasFocus) {
                    lastNameContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                    lastNameLayout.setHint(getResources().getString(R.string.last_name_caps));
                } else {
                    lastNameContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.color_gray_dark));
                    if (lastNameEdit.getText().toString().trim().length() > 0) {
                        lastNameLayout.setHint(getResources().getString(R.string.last_name_caps));
                    } else {
                        lastNameLayout.setHint(getResources().getString(R.string.last_name));
                    }
                }
                break;
            case R.id.etEmail:
                if (hasFocus) {
                    emailContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                    emailLayout.setHint(getResources().getString(R.string.email));


                } else {
                    emailContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.color_gray_dark));
                    if (emailEdit.getText().toString().trim().length() > 0) {
                        emailLayout.setHint(getResources().getString(R.string.email));
                    } else {
                        emailLayout.setHint(getResources().getString(R.string.email_hint_name));
                    }
                }
                break;
            case R.id.etPhone:
                if (hasFocus) {
                    mobileNumberContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                } else {
                    mobileNumberContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.color_gray_dark));

                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On grant, networkHelper opens the image picker, whose result arrives in onActivityResult. A
     * denial does nothing, so the picture stays as it is.
     */
    private void requestStoragePermission() {
        permissionHelper.requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        networkHelper.showImagePickerDialog();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system's answer to the helper so it can call the callback registered in
        // requestStoragePermission; the null check covers a call made before setupViews has
        // created the helper.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the tap first; then the country row opens the picker and the
        // picture starts the permission request.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llCountry:
                showCountryPicker();
                break;
            case R.id.imgProfilePic:
                requestStoragePermission();
                break;
        }
    }

    private void showCountryPicker() {

        // The listener is attached after show(). A selection sets the flag and the dial code text
        // that updateProfile later sends as the area code, and then closes the dialog.
        final CountryPicker picker = CountryPicker.newInstance(getString(R.string.title_select_country), this);
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                AppLogger.debug("name:" + name + "\n dialCode:" + dialCode + "\n flag:" + flagDrawableResID);
                countryFlagView.setImageResource(flagDrawableResID);
                countryCodeView.setText("" + dialCode);

                picker.dismiss();
            }
        });
    }


    /**
     * Shows the flag and dial code of the country with the given dial code.
     *
     * @param countryDialCode dial code of the country to be shown
     */
    private void showCountryByDialCode(String countryDialCode) {
        // The picker instance is used only for the lookup and is never shown.
        CountryPicker picker = CountryPicker.newInstance(getString(R.string.title_select_country), this);
        CountryInfo countryInfo = picker.findCountryByDialCode(countryDialCode);
        countryFlagView.setImageResource(countryInfo.getFlag());
        countryCodeView.setText("" + countryInfo.getDialCode());
    }
}
