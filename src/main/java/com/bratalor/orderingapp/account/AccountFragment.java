/*
 * Shows the account menu, where each row opens its own screen, the free-food row shares a referral
 * text, and the header shows the user's stored name and profile picture. onCreateView inflates the
 * layout, and bindViews wires every clickable view to this fragment's onClick, which routes by
 * view id. The name and picture come from the application's PreferenceStore. The account screen is
 * started with request code 101 so that onActivityResult can reload both when it returns with
 * RESULT_OK.
 */
package com.bratalor.orderingapp.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.account.about.AboutActivity;
import com.bratalor.orderingapp.account.help.HelpActivity;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.ImageTransformBuilder;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class AccountFragment extends Fragment implements View.OnClickListener {

    private LinearLayout notificationLayout, promotionLayout, freeFoodLayout,
            myAccountLayout, settingsLayout, helpLayout;
    private ImageView profileImage;
    private CustomTextView aboutText;
    private PreferenceStore prefs;
    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        bindViews(view);
        return view;
    }

    /**
     * Looks up every view and registers this fragment as click listener for the six rows and the
     * about text; the profile image gets no listener.
     */
    private void bindViews(View view) {

        notificationLayout = (LinearLayout) view.findViewById(R.id.llNotification);
        notificationLayout.setOnClickListener(this);

        promotionLayout = (LinearLayout) view.findViewById(R.id.llPromotion);
        promotionLayout.setOnClickListener(this);

        freeFoodLayout = (LinearLayout) view.findViewById(R.id.llFreeFood);
        freeFoodLayout.setOnClickListener(this);

        settingsLayout = (LinearLayout) view.findViewById(R.id.llSettings);
        settingsLayout.setOnClickListener(this);

        myAccountLayout = (LinearLayout) view.findViewById(R.id.llMyAccount);
        myAccountLayout.setOnClickListener(this);

        helpLayout = (LinearLayout) view.findViewById(R.id.llHelp);
        helpLayout.setOnClickListener(this);

        aboutText = (CustomTextView) view.findViewById(R.id.tvAbout);
        aboutText.setOnClickListener(this);

        profileImage = (ImageView) view.findViewById(R.id.imgProfilePic);

        // prefs must be set here, before loadProfileImage on the last line reads it.
        prefs = BratalorApplication.getInstance().getPreferences();

        titleText = (TextView) view.findViewById(R.id.tvActionBarTitle);
        // Missing names default to empty, so the title is at least a single space; a first name
        // "Ana" with no last name reads "Ana ".
        titleText.setText(prefs.getString("firstName","")+" "+prefs.getString("lastName",""));

        loadProfileImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled return leaves the header as it was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Returning from the account screen refreshes the name and picture
                    case 101:

                        // Rebuilds the title the same way as bindViews and reloads the picture
                        // from the values stored now.
                        PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();
                        titleText.setText(prefs.getString("firstName","")+" "+prefs.getString("lastName",""));
                        loadProfileImage();
                        break;
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Both branches use the same transformation, with corners rounded to radius 30 and no oval
     * crop, so a real picture and the placeholder look alike. An empty "image" value loads the
     * placeholder drawable directly. Otherwise the stored value is loaded, with the placeholder
     * shown until it arrives, and fit() scales it to the ImageView's measured size.
     */
    private void loadProfileImage() {
        Transformation transformation = new ImageTransformBuilder()
                .cornerRadius(30f)
                .oval(false)
                .build();
        AppLogger.error("IMAE: "+prefs.getString("image", ""));
        if (!"".equals(prefs.getString("image", ""))) {
            Picasso.with(getActivity())
                    .load(prefs.getString("image", ""))
                    .transform(transformation)
                    .fit()
                    .placeholder(R.drawable.img_user_small_placeholder)
                    .into(profileImage);
        } else {
            Picasso.with(getActivity())
                    .load(R.drawable.img_user_small_placeholder)
                    .transform(transformation)
                    .fit()
                    .placeholder(R.drawable.img_user_small_placeholder)
                    .into(profileImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llNotification:
                startActivity(new Intent(getActivity(), NotificationActivity.class));
                break;
            case R.id.llPromotion:
                startActivity(new Intent(getActivity(), PromotionActivity.class));
                break;
            case R.id.llFreeFood:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the stored referral code, a newline and the app's store link;
                // with no stored code the text starts with the newline.
                shareIntent.putExtra(Intent.EXTRA_TEXT, prefs.getString("referralCode", "") +
                        "\nhttps://play.google.com/store/apps/details?id=com.bratalor.orderingapp");
                shareIntent.setType("text/plain");
                // The chooser, titled with the app name, lets the user pick any app that accepts
                // plain text.
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.app_name)));
                break;
            case R.id.llMyAccount:
                // Request code 101 must match the case in onActivityResult, which refreshes the
                // header on return.
                startActivityForResult(new Intent(getActivity(), MyAccountActivity.class), 101);
                break;
            case R.id.llSettings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.llHelp:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.tvAbout:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }
}
