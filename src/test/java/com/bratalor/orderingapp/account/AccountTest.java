/*
 * Drives the Account tab through the real screens against the stub server. Setup logs in, opens
 * Home from the login's intent and selects the tab at index 3. Each test then taps into one
 * screen, types and clicks, and checks both the screen and the parameters the server received. The
 * private helpers chain the screens: click() waits out the tap guard, next() builds the activity
 * from the intent the previous screen started and waits for its requests, and tap() does both.
 * server.fail() makes a named call answer with a chosen status and body, so the tests can check
 * that screens survive bad answers.
 */
package com.bratalor.orderingapp.account;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.SplashActivity;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.account.about.AboutActivity;
import com.bratalor.orderingapp.account.help.HelpActivity;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.CuisinesList;
import com.bratalor.orderingapp.model.Items;
import com.bratalor.orderingapp.user.MobileVerificationActivity;
import com.bratalor.orderingapp.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import stubserver.StubServer;

/** The Account tab of a customer who logged in (Dana): each job from the tab through the real screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * This is the same server as TestServer.server; the start() in setup gives each test fresh
     * seed data.
     */
    private StubServer server;
    private HomeActivity home;
    /**
     * Holds the app's stored preferences, which the tests read to see what the screens saved.
     */
    private PreferenceStore prefs;

    @Before
    public void openAccountTab() {
        server = TestServer.start();
        Activity login = Screens.logIn("+1", "5550100", "secret1");
        Screens.settle();
        // Builds Home from the intent the login screen started, which consumes that intent.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        Screens.settle();
        ((TabLayout) home.findViewById(R.id.activity_home_tblMenu)).getTabAt(3).select();
        Screens.settle();
        prefs = BratalorApplication.getInstance().getPreferences();
    }

    @Test
    public void tabShowsTheNameOpensEachRowAndSharesTheReferralCode() {
        assertEquals("Dana Demo", text(home, R.id.tvActionBarTitle));
        // Parallel arrays: clicking rows[i] must start screens[i].
        int[] rows = {R.id.llNotification, R.id.llPromotion, R.id.llSettings, R.id.llHelp, R.id.tvAbout, R.id.llMyAccount};
        Class<?>[] screens = {NotificationActivity.class, PromotionActivity.class, SettingsActivity.class,
                HelpActivity.class, AboutActivity.class, MyAccountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes each intent, so every pass sees only the start made
            // by its own row.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.llFreeFood).performClick();
        // The share goes through a chooser, and the actual share intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the referral code, a newline, then the store link.
        assertEquals("DANA10\nhttps://play.google.com/store/apps/details?id=com.bratalor.orderingapp",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", share.getType());
    }

    @Test
    public void myAccountShowsTheProfileAndPlacesOpensTheirEditorsAndSignsOut() throws Exception {
        MyAccountActivity account = tap(home, R.id.llMyAccount, MyAccountActivity.class);
        // text() joins the fields with '|', so one comparison checks all five fields.
        assertEquals("Dana Demo|dana@example.com|+1 5550100|Blue tower|Mill St 3", text(account,
                R.id.tvName, R.id.tvEmail, R.id.tvMobile, R.id.tvHomeAddress, R.id.tvWorkAddress));
        click(account, R.id.llProfile);
        assertEquals(EditMyAccountActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        click(account, R.id.llMobileNumber);
        assertTrue(shadowOf(account).getNextStartedActivity().getBooleanExtra("isFromAccount", false));
        click(account, R.id.llWorkAddress);
        assertEquals("work", shadowOf(account).getNextStartedActivity().getStringExtra("whichAddress"));

        // Adds an item so that sign-out's clearing of the item list can be observed.
        BratalorApplication.getInstance().getItems().add(new Items());
        // Saves the token before sign-out, so it can be put back to test the server side.
        String token = prefs.getString("token", "");
        click(account, R.id.tvSignOut);
        Screens.settle();
        // After sign-out firstName reads as empty, while languageType reads as en.
        assertEquals("|en", prefs.getString("firstName", "") + "|" + prefs.getString("languageType", ""));
        assertTrue(BratalorApplication.getInstance().getItems().isEmpty());
        Intent restart = shadowOf(account).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK means the restart replaces the whole task rather than stacking on it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Restoring the old token and getting 401 shows that sign-out also ended the session on
        // the server, not only on the device.
        prefs.putString("token", token);
        assertEquals(401, RetrofitClient.getApiService(account).getPromotions(new HashMap<String, String>()).execute().code());
    }

    @Test
    public void editedProfileAndCameraPictureAreUploadedAndTheTabHeaderRefreshes() {
        // Storage permission is denied first, so the picture tap has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.llMyAccount).performClick();
        // peek leaves the intent in place for next() to consume, and keeps it so the result can be
        // routed back later.
        Intent toAccount = shadowOf(home).peekNextStartedActivity();
        MyAccountActivity account = next(home, MyAccountActivity.class);
        account.findViewById(R.id.llProfile).performClick();
        Intent toEdit = shadowOf(account).peekNextStartedActivity();
        EditMyAccountActivity edit = next(account, EditMyAccountActivity.class);
        assertEquals("Dana|Demo|dana@example.com", text(edit, R.id.etFirstName, R.id.etLastName, R.id.etEmail));

        edit.findViewById(R.id.imgProfilePic).performClick();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call back on its own, so the grant is delivered by hand with the
        // request code the screen used.
        edit.onRequestPermissionsResult(shadowOf(edit).getLastRequestedPermission().requestCode,
                new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Item 0 is the camera; the other tests pick item 1, the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The camera's answer carries an 80×60 red bitmap under the data extra.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", red(80, 60)));
        assertRedAndRound(edit.findViewById(R.id.imgProfilePic));

        type(edit, R.id.etFirstName, "Dina");
        shadowOf(edit).clickMenuItem(R.id.iCheck);
        Screens.settle();
        assertTrue(edit.isFinishing());
        assertEquals("Dina", server.lastParams("updateProfile").get("firstName"));
        // The stored picture URL is the base URL with api/v1/ swapped for uploads/.
        assertTrue(prefs.getString("image", "").startsWith(server.baseUrl().replace("api/v1/", "uploads/")));
        // Results are passed back by hand from edit to account to home, using the peeked intents,
        // so that Home refreshes its header.
        shadowOf(account).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        shadowOf(home).receiveResult(toAccount, shadowOf(account).getResultCode(), null);
        Screens.settle();
        assertEquals("Dina Demo", text(home, R.id.tvActionBarTitle));
        assertRedAndRound(home.findViewById(R.id.imgProfilePic));
    }

    @Test
    public void galleryPictureIsScaledDownAndShownRound() throws Exception {
        EditMyAccountActivity edit = tap(tap(home, R.id.llMyAccount, MyAccountActivity.class), R.id.llProfile, EditMyAccountActivity.class);
        ContentValues values = new ContentValues();
        values.put(Images.Media.DISPLAY_NAME, "picked.jpg");
        Uri picked = edit.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = edit.getContentResolver().query(picked, null, null, null, null);
        row.moveToFirst();
        // The media store row gives a file path in its DATA column, and the picture is written to
        // that path.
        File file = new File(row.getString(row.getColumnIndex(Images.Media.DATA)));
        row.close();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A large 1200×900 JPEG, so the screen has to scale it.
            red(1200, 900).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        edit.findViewById(R.id.imgProfilePic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // A 1200-wide file is shown 450 wide, which shows the picture was scaled down.
        assertEquals(450, assertRedAndRound(edit.findViewById(R.id.imgProfilePic)).getWidth());
    }

    @Test
    public void profileIsNotSentWithAnEmptyNameOrAnInvalidEmail() {
        EditMyAccountActivity edit = tap(tap(home, R.id.llMyAccount, MyAccountActivity.class), R.id.llProfile, EditMyAccountActivity.class);
        // Each case breaks one field: an empty first name, a last name that is only a space, and
        // an email with no dot after the @.
        String[][] cases = {{"", "Demo", "dana@example.com"}, {"Dana", " ", "dana@example.com"}, {"Dana", "Demo", "dana@example"}};
        // errors[i] is the error label that case i must make visible.
        int[] errors = {R.id.tvFirstNameError, R.id.tvLastNameError, R.id.tvEmailError};
        for (int i = 0; i < cases.length; i++) {
            type(edit, R.id.etFirstName, cases[i][0]);
            type(edit, R.id.etLastName, cases[i][1]);
            type(edit, R.id.etEmail, cases[i][2]);
            shadowOf(edit).clickMenuItem(R.id.iCheck);
            Screens.settle();
            assertEquals(View.VISIBLE, edit.findViewById(errors[i]).getVisibility());
        }
        // None of the three cases reached the server.
        assertNull(server.lastParams("updateProfile"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void changedNumberFromTheAccountIsConfirmedWithTheServersCode() {
        ChangeNumberActivity change = tap(tap(home, R.id.llMyAccount, MyAccountActivity.class), R.id.llMobileNumber, ChangeNumberActivity.class);
        // The dial code is prefilled from the log-in.
        assertEquals("+1", text(change, R.id.tvCountryCode));
        shadowOf(change).clickMenuItem(R.id.iCheck);
        Screens.settle();
        // Saving with no phone number typed sends nothing.
        assertNull(server.lastParams("changeMobileNumber"));

        change.findViewById(R.id.llCountry).performClick();
        Screens.settle();
        // The country picker is a dialog fragment tagged COUNTRY_PICKER; its list is filtered by
        // the search and the first match is picked.
        View picker = ((DialogFragment) change.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER")).getView();
        ((EditText) picker.findViewById(R.id.country_picker_search)).setText("Germany");
        ((ListView) picker.findViewById(R.id.country_picker_list)).performItemClick(null, 0, 0);
        assertEquals("+49", text(change, R.id.tvCountryCode));
        type(change, R.id.etPhone, "1701234567");
        shadowOf(change).clickMenuItem(R.id.iCheck);
        Screens.settle();
        // The number is stored as dial code, a space, then the number.
        assertEquals("+49 1701234567", prefs.getString("mobileNumber", ""));
        MobileVerificationActivity verify = next(change, MobileVerificationActivity.class);
        // The change-number path starts verification with 3 under isFromRegister.
        assertEquals(3, verify.getIntent().getIntExtra("isFromRegister", 0));
        // lastCode returns the code the server issued for that number, so the real code is typed.
        type(verify, R.id.etCode, server.lastCode("+49 1701234567"));
        verify.findViewById(R.id.tvDone).performClick();
        Screens.settle();
        assertTrue(verify.isFinishing());
        assertEquals("+49 1701234567", server.lastParams("otpVerification").get("mobileNumber"));
    }

    @Test
    public void savedPlaceIsAddedFromTheAreaListAndShownOnMyAccount() {
        home.findViewById(R.id.llMyAccount).performClick();
        ActivityController<MyAccountActivity> account =
                Robolectric.buildActivity(MyAccountActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        NewDeliveryLocationActivity places = tap(account.get(), R.id.llHomeAddress, NewDeliveryLocationActivity.class);
        Spinner cities = places.findViewById(R.id.spCity);
        ListView areas = places.findViewById(R.id.lvArea);
        // The seed data's first city has two areas.
        assertEquals("Rivertown", cities.getSelectedItem().toString());
        assertEquals(2, areas.getCount());
        // Picking the second city reloads the area list.
        cities.setSelection(1);
        Screens.settle();
        // "PI" narrows the list to one area, the close icon clears the search back to two, and the
        // lowercase "pi" matches the same area, so the search ignores case.
        type(places, R.id.etSearch, "PI");
        assertEquals(1, areas.getCount());
        places.findViewById(R.id.ivClose).performClick();
        assertEquals(2, areas.getCount());
        type(places, R.id.etSearch, "pi");
        areas.performItemClick(null, 0, 0);
        AddAddressActivity add = next(places, AddAddressActivity.class);
        assertEquals("Lakeside|Pine Hill", text(add, R.id.tvCityName, R.id.tvAreaName));
        add.findViewById(R.id.tvAdd).performClick();
        // The landmark is required: an error shows and no request is sent.
        assertEquals(View.VISIBLE, add.findViewById(R.id.tvLandmarkError).getVisibility());
        assertNull(server.lastParams("addressAdd"));
        type(add, R.id.etLandmark, "Green door");
        click(add, R.id.tvAdd);
        Screens.settle();
        assertTrue(add.isFinishing());
        // Pause then resume makes My Account reload, so the new place appears.
        account.pause().resume();
        assertEquals("Green door\nLakeside , Pine Hill", text(account.get(), R.id.tvHomeAddress));
    }

    @Test
    public void notificationsShowTheirRowsAndLoadTheNextPageAtTheEnd() {
        ListView list = tap(home, R.id.llNotification, NotificationActivity.class).findViewById(R.id.lmlvNotifications);
        // Five notifications from the first page plus one more item that the list counts.
        assertEquals(5 + 1, list.getCount());
        assertEquals("Order on its way|Order #1002 from Burger Barn is being prepared|2024-05-20 19:10",
                text(list.getAdapter().getView(0, null, list), R.id.tvMessage, R.id.tvSubMessage, R.id.tvTime));
        // A synthetic drag: down at y 400, ten moves 30 px higher each, then up at y 70 (400 −
        // 11·30), 10 ms apart. This scrolls toward the end of the list.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100, 400 - 30 * i, 0));
        }
        Screens.settle();
        // Reaching the end loads the next page, which adds two notifications.
        assertEquals(7 + 1, list.getCount());
    }

    @Test
    public void promotionsAreListedAndACodeIsAddedOnlyWhenTheServerKnowsIt() {
        PromotionActivity promos = tap(home, R.id.llPromotion, PromotionActivity.class);
        ListView list = promos.findViewById(R.id.lvPromotions);
        assertEquals(1, list.getCount());
        // A code of only spaces sends nothing.
        type(promos, R.id.etPromoCode, "  ");
        promos.findViewById(R.id.tvApply).performClick();
        assertNull(server.lastParams("promotionsAdd"));
        type(promos, R.id.etPromoCode, "NOPE");
        click(promos, R.id.tvApply);
        Screens.settle();
        // For an unknown code, the server's message is shown in an alert.
        assertEquals("This promo code does not exist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(promos, R.id.etPromoCode, "FLAT5");
        click(promos, R.id.tvApply);
        Screens.settle();
        assertEquals(2, list.getCount());
        // Row 0 is the newly added promotion.
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.tvMessage).endsWith("5 off your order"));
    }

    @Test
    public void listScreensShowAnErrorOnlyBodyAndOutliveAnErrorPageOrAnEmptyAnswer() {
        // A 200 answer whose body holds only an error object; the screen shows that object's
        // message.
        server.fail("promotionsGet", 200, "{\"error\":{\"code\":1001,\"message\":\"No promotions here\"}}");
        open(PromotionActivity.class, new Intent());
        assertEquals("No promotions here", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A non-JSON gateway page must not close the screen.
        server.fail("notificationList", 502, "<html>Bad gateway</html>");
        assertFalse(open(NotificationActivity.class, new Intent()).isFinishing());
        // An empty 204 answer leaves the area list empty rather than failing.
        server.fail("getLocations", 204, "");
        NewDeliveryLocationActivity places = open(NewDeliveryLocationActivity.class, new Intent().putExtra("whichAddress", "home"));
        assertEquals(0, ((ListView) places.findViewById(R.id.lvArea)).getCount());
    }

    @Test
    public void settingsAndANewNumberOutliveAGatewayErrorPage() {
        // The switch change's request gets a gateway page, and the screen must stay open.
        server.fail("updateSetting", 502, "<html>Bad gateway</html>");
        SettingsActivity settings = tap(home, R.id.llSettings, SettingsActivity.class);
        settings.findViewById(R.id.scMarketingSMS).performClick();
        Screens.settle();
        assertFalse(settings.isFinishing());
        server.fail("changeMobileNumber", 502, "<html>Bad gateway</html>");
        ChangeNumberActivity change = tap(tap(home, R.id.llMyAccount, MyAccountActivity.class), R.id.llMobileNumber, ChangeNumberActivity.class);
        type(change, R.id.etPhone, "5550177");
        shadowOf(change).clickMenuItem(R.id.iCheck);
        Screens.settle();
        assertFalse(change.isFinishing());
    }

    @Test
    public void profileOutlivesAPickedPictureWithoutAFileAndAnEmptyErrorAnswer() {
        EditMyAccountActivity edit = tap(tap(home, R.id.llMyAccount, MyAccountActivity.class), R.id.llProfile, EditMyAccountActivity.class);
        edit.findViewById(R.id.imgProfilePic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A picked Uri that resolves to no file.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        // With a 500 and an empty body, the profile is still sent with the unchanged first name
        // and the screen stays open.
        server.fail("updateProfile", 500, "");
        shadowOf(edit).clickMenuItem(R.id.iCheck);
        Screens.settle();
        assertEquals("Dana", server.lastParams("updateProfile").get("firstName"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void settingsStartFromTheStoredValuesSaveEachChangeAndRestartHomeInTheChosenLanguage() {
        // A cuisine list is set so that the language change's clearing of it shows.
        BratalorApplication.getInstance().setCuisines(new ArrayList<>(Collections.singletonList(new CuisinesList())));
        SettingsActivity settings = tap(home, R.id.llSettings, SettingsActivity.class);
        int[] ids = {R.id.scMarketingNotification, R.id.scMarketingSMS, R.id.scMarketingEmail,
                R.id.scStatusNotification, R.id.scStatusSms, R.id.scStatusEmail};
        String[] keys = {"marketingNotification", "marketingSMS", "marketingEmail", "statusNotification", "statusSMS", "statusEmail"};
        // The seeded stored values: each switch starts there, and one tap flips it.
        boolean[] stored = {true, false, false, true, true, false};
        for (int i = 0; i < ids.length; i++) {
            SwitchCompat toggle = settings.findViewById(ids[i]);
            assertEquals(keys[i], stored[i], toggle.isChecked());
            toggle.performClick();
            Screens.settle();
            // The server receives "0" for off and "1" for on.
            assertEquals(keys[i], stored[i] ? "0" : "1", server.lastParams("updateSetting").get(keys[i]));
            // The old value is passed as the default, so the check fails if nothing was stored.
            assertEquals(keys[i], !stored[i], prefs.getBoolean(keys[i], stored[i]));
        }
        ((Spinner) settings.findViewById(R.id.spLanguage)).setSelection(1);
        Screens.settle();
        assertEquals("ar", server.lastParams("updateSetting").get("language"));
        assertEquals("ar", prefs.getString("languageType", ""));
        assertTrue(BratalorApplication.getInstance().getCuisines().isEmpty());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        // The rebuilt Home runs with the chosen locale.
        assertEquals("ar", again.getResources().getConfiguration().locale.getLanguage());
        Screens.settle();
        // The search hint now comes from the Arabic resources.
        assertEquals("ابحث عن المطاعم", ((EditText) again.findViewById(R.id.fragment_home_etSearch)).getHint().toString());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Waits for the screen's first requests, including any that a test made fail.
        Screens.settle();
        return activity;
    }

    private static Bitmap red(int width, int height) {
        // A solid red ARGB bitmap used as the camera and gallery picture.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        return picture;
    }

    /** Picasso hands on a decoded picture after a delay on the (paused) clock; then it must be red with a clear corner. */
    private static Bitmap assertRedAndRound(View view) {
        // Five rounds of settle plus 2 s clock steps give Picasso's delayed delivery time to land.
        for (int i = 0; i < 5; i++) {
            Screens.settle();
            Screens.pause();
        }
        Bitmap shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        // The centre must be red, and the top-left pixel must be fully transparent, which shows
        // the corners were cut round.
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        return shown;
    }

    private static void click(Activity on, int id) {
        // Waits out the screen's double-tap guard first, so the click is not ignored.
        Screens.pause();
        on.findViewById(id).performClick();
    }

    private static <T extends Activity> T tap(Activity on, int id, Class<T> screen) {
        click(on, id);
        return next(on, screen);
    }

    /**
     * Fails if the next start is any other screen. The final pause lets the new screen's first
     * click pass its tap guard.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Screens.settle();
        Screens.pause();
        return activity;
    }

    private static void type(Activity on, int id, String text) {
        ((EditText) on.findViewById(id)).setText(text);
    }

    private static String text(Activity on, int... ids) {
        return text(on.getWindow().getDecorView(), ids);
    }

    /**
     * Puts '|' between texts, none before the first, so a single id returns just its text.
     */
    private static String text(View on, int... ids) {
        String out = "";
        for (int id : ids) {
            out += (out.isEmpty() ? "" : "|") + ((TextView) on.findViewById(id)).getText();
        }
        return out;
    }
}
