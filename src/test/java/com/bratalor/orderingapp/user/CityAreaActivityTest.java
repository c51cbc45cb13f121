/*
 * Tests the city and area picker that login opens for accounts without a delivery area: choosing
 * through the device's location and search, using saved home or work places, the address form it
 * opens for a result, and how failed location loads are shown. Each test starts the test server
 * and sets up the device, then either follows the intent the login screen started or builds the
 * picker directly with its own extras. Outcomes are read from the shared preference store, which
 * the picker and address form write, and from the next intent each screen started.
 */
package com.bratalor.orderingapp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.account.AddAddressActivity;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.Address;
import com.bratalor.orderingapp.model.Items;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CityAreaActivityTest {
    /**
     * The same app-wide store the screens write to, so values they save are readable here right
     * after.
     */
    private final PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        Screens.device();
    }

    @Test
    public void userWithoutAreaChoosesCityAndAreaAndReachesHome() {
        // The device stands in North Shore: its city opens selected and the area leads its list, once.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.501);
        fix.setLongitude(20.5);
        fix.setAccuracy(10);
        // The fix is in place before login, so every screen that then reads the location gets it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        LoginActivity login = Screens.logIn("+1", "5550103", "secret4");
        CityAreaActivity cityArea = Robolectric.buildActivity(CityAreaActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        Screens.settle();
        // Position 1 is the device's city, chosen from the fix.
        assertEquals(1, ((Spinner) cityArea.findViewById(R.id.spCity)).getSelectedItemPosition());
        ListView areas = cityArea.findViewById(R.id.lvArea);
        // Two rows means the suggested area is not listed a second time.
        assertEquals(2, areas.getCount());
        View row = areas.getAdapter().getView(0, null, areas);
        assertEquals("North Shore", text(row, R.id.tvAreaName));
        assertEquals(View.GONE, row.findViewById(R.id.tvCityName).getVisibility());
        // Typing "Pi" keeps only the one matching area and shows the clear button.
        type(cityArea, R.id.etSearch, "Pi");
        assertEquals(1, areas.getCount());
        assertEquals(View.VISIBLE, cityArea.findViewById(R.id.ivClose).getVisibility());
        // The clear button both restores the full list of two and empties the search field.
        cityArea.findViewById(R.id.ivClose).performClick();
        assertEquals(2, areas.getCount());
        assertEquals("", text(cityArea.getWindow().getDecorView(), R.id.etSearch));

        // Picking the second area opens the address form for a result instead of going home at
        // once.
        areas.performItemClick(null, 1, 0);
        Intent toAddress = shadowOf(cityArea).getNextStartedActivityForResult().intent;
        AddAddressActivity address = Robolectric.buildActivity(AddAddressActivity.class, toAddress).setup().get();
        Screens.pause();
        // Saving with no landmark shows the required error under that field and keeps the form
        // open.
        address.findViewById(R.id.tvSave).performClick();
        assertEquals(address.getString(R.string.error_required), text(address.getWindow().getDecorView(), R.id.tvLandmarkError));
        assertFalse(address.isFinishing());
        type(address, R.id.etLandmark, "Red door");
        type(address, R.id.etAdditionalInfo, "Ring twice");
        Screens.pause();
        // With the landmark filled, saving returns RESULT_OK and stores both fields in
        // preferences.
        address.findViewById(R.id.tvSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        assertEquals("Red door", prefs.getString("delivery_landmark", ""));
        assertEquals("Ring twice", prefs.getString("delivery_additional_info", ""));

        // An item is put in the app's shared list so that setting the area can be seen to empty
        // it.
        BratalorApplication.getInstance().getItems().add(new Items());
        // Handing the form's OK back to the picker completes the choice: home starts, the city and
        // area ids and names are saved and the item list is cleared.
        shadowOf(cityArea).receiveResult(toAddress, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(cityArea).getNextStartedActivity().getComponent().getClassName());
        assertEquals("c2 Lakeside a4 Pine Hill", prefs.getString("customerCityId", "") + " "
                + prefs.getString("customerCityName", "") + " " + prefs.getString("customerAreaId", "") + " "
                + prefs.getString("customerAreaName", ""));
        assertTrue(BratalorApplication.getInstance().getItems().isEmpty());
    }

    @Test
    public void savedPlaceOpensHomeWithItsArea() {
        LoginActivity login = Screens.logIn("+1", "5550100", "secret1");
        shadowOf(login).getNextStartedActivity();
        // Built with no extras, so the picker loads locations from the server itself; the second
        // settle runs work queued by the first.
        CityAreaActivity cityArea = Robolectric.setupActivity(CityAreaActivity.class);
        Screens.settle();
        Screens.settle();
        assertEquals(2, ((Spinner) cityArea.findViewById(R.id.spCity)).getCount());
        // The home and work rows show the account's saved addresses.
        assertEquals("Blue tower", text(cityArea.getWindow().getDecorView(), R.id.tvHomeAddress));
        assertEquals("Mill St 3", text(cityArea.getWindow().getDecorView(), R.id.tvWorkAddress));
        Screens.pause();
        // A saved place with an area goes straight home and stores that place's area id and name.
        cityArea.findViewById(R.id.llWorkAddress).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(cityArea).getNextStartedActivity().getComponent().getClassName());
        assertEquals("a2 Harbour", prefs.getString("customerAreaId", "") + " " + prefs.getString("customerAreaName", ""));
    }

    @Test
    public void savedPlaceWithoutAreaIsOutOfRange() {
        ArrayList<Address> saved = new ArrayList<>();
        // A saved home place with a title and landmark but no area fields.
        saved.add(new Gson().fromJson("{\"title\":\"home\",\"landmark\":\"Old mill\"}", Address.class));
        CityAreaActivity cityArea = Robolectric.buildActivity(CityAreaActivity.class,
                new Intent().putParcelableArrayListExtra("allSavedAddressData", saved)).setup().get();
        Screens.pause();
        cityArea.findViewById(R.id.llHomeAddress).performClick();
        // Tapping a place without an area shows the out-of-range alert and starts no screen.
        assertEquals(cityArea.getString(R.string.are_is_out_of_range),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(cityArea).getNextStartedActivity());
    }

    /**
     * Jobs 23 and 31: a refusal (success code not 1000), an empty answer and a gateway's error page,
     * with or without a body, each show an error dialog on the location screen instead of crashing it.
     */
    @Test
    public void failedLocationsAnswerShowsAnError() {
        // Each row is status, body and expected message; null means the generic try-again text is
        // expected instead.
        String[][] answers = {{"200", "{\"error\":{\"code\":1001,\"message\":\"No locations yet\"}}", "No locations yet"},
                {"204", "", null}, {"502", "<html>Bad gateway</html>", null}, {"502", "", null}};
        for (String[] answer : answers) {
            // Makes the server answer getLocations this way for the screen created next.
            server.fail("getLocations", Integer.parseInt(answer[0]), answer[1]);
            CityAreaActivity cityArea = Robolectric.setupActivity(CityAreaActivity.class);
            Screens.settle();
            assertEquals(answer[2] != null ? answer[2] : cityArea.getString(R.string.error_try_again),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // After any of these failures no city is loaded, so the spinner stays empty.
            assertEquals(0, ((Spinner) cityArea.findViewById(R.id.spCity)).getCount());
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        // Fails with a cast exception if the view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
