/*
 * Calls the app's Retrofit service, plus the geocoding adapter and task, straight against a stub
 * server started fresh for every test, with no screens involved. Authenticated calls carry the
 * token saved in the application's preferences, so useToken must run before any call that needs a
 * login. The geocoding tests finish their work off the test thread. They poll the main looper
 * until a latch or a result shows it is done.
 */
package com.bratalor.orderingapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.geocode.AddressAutoCompleteAdapter;
import com.bratalor.orderingapp.geocode.GeocodeTask;
import com.bratalor.orderingapp.model.CartCalculationResult;
import com.bratalor.orderingapp.model.LoginResult;
import com.bratalor.orderingapp.model.RefreshTokenResult;
import com.bratalor.orderingapp.model.RegisterResult;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import stubserver.StubServer;

/** The app's ApiService against the replacement server, as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class ServerContractTest {
    private StubServer server;
    private ApiService api;

    @Before
    public void setUp() {
        server = TestServer.start();
        api = RetrofitClient.getApiService(BratalorApplication.getInstance());
    }

    /**
     * Pairs the arguments in order as key then value, so form("a", "1", "b", "2") gives {a=1,
     * b=2}. A repeated key keeps its last value. An odd count throws on the missing value.
     */
    private static Map<String, String> form(String... keysAndValues) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return form;
    }

    private static void useToken(String token) {
        BratalorApplication.getInstance().getPreferences().putString("token", token);
    }

    /**
     * Code 1000 is the success code every test here expects. The returned token is also stored, so
     * later calls in the test are authenticated.
     */
    private String logIn(String mobileNumber, String password) throws IOException {
        LoginResult login = api.login(form("email", mobileNumber, "password", password)).execute().body();
        assertEquals(1000, login.getSuccess().getCode());
        useToken(login.getCustomer().getToken());
        return login.getCustomer().getToken();
    }

    @Test
    public void signUpVerifyByCodeThenLogIn() throws IOException {
        // The sign-up token is stored so the verifyOtp call that follows is authenticated.
        RegisterResult signUp = api.signUp(form("customerFacebookId", "", "firstName", "Sam", "lastName", "Test",
                "email", "sam@example.com", "areaCode", "+1", "mobileNumber", "5550177", "password", "secret7"))
                .execute().body();
        assertEquals(1000, signUp.getSuccess().getCode());
        useToken(signUp.getCustomer().getToken());

        // The stub records the code it issued under the number written as area code and number
        // joined by a space. That same form is sent as mobileNumber.
        LoginResult verified = api.verifyOtp(form("otpCode", server.lastCode("+1 5550177"),
                "mobileNumber", "+1 5550177")).execute().body();
        assertEquals(1000, verified.getSuccess().getCode());
        assertFalse(verified.getAreas().isEmpty());

        LoginResult login = api.login(form("email", "+1 5550177", "password", "secret7")).execute().body();
        assertEquals("Sam", login.getCustomer().getFirstName());
        assertTrue(login.getCustomer().isOtpVerified());
        assertFalse(login.getCustomer().getToken().isEmpty());
    }

    @Test
    public void wrongTokenGets401AsTokenErrorResult() throws IOException {
        useToken("not-a-token");
        Response<?> response = api.getCuisines(new HashMap<String, String>()).execute();
        assertEquals(401, response.code());
        // On a 401 the answer sits in errorBody rather than body, and a lenient Gson reads it as a
        // TokenErrorResult.
        TokenErrorResult error = new GsonBuilder().setLenient().create()
                .fromJson(response.errorBody().string(), TokenErrorResult.class);
        assertEquals(401, error.getError().getCode());
    }

    @Test
    public void expiredTokenIsRenewedByTokenRefresh() throws IOException {
        String token = logIn("+1 5550100", "secret1");
        server.expireToken(token);
        assertEquals(401, api.getCuisines(new HashMap<String, String>()).execute().code());

        // The old, expired token is sent to get a new one. A deleted flag of 0 means the user
        // still exists.
        RefreshTokenResult refresh = api.refreshToken(form("token", token)).execute().body();
        assertEquals(0, refresh.getCustomer().getUserDeletedFlag());
        useToken(refresh.getCustomer().getToken());
        assertEquals(1000, api.getCuisines(new HashMap<String, String>()).execute().body().getSuccess().getCode());
    }

    @Test
    public void promoCodeGivesTheDiscountedTotal() throws IOException {
        logIn("+1 5550100", "secret1");
        // One item, i9, in quantity 2, with one answer to question q4.
        String items = "[{\"itemsId\":\"i9\",\"quantity\":\"2\",\"questions\":[{\"questionsId\":\"q4\","
                + "\"answers\":[{\"answersId\":\"an8\",\"quantity\":\"1\"}]}]}]";
        CartCalculationResult cart = api.calculateCart(form("branchId", "r2", "areaId", "a1", "items", items,
                "promoCode", "WELCOME10")).execute().body();
        // 2 x 25, plus 6 for delivery, less 10 % of 50
        assertEquals("50", cart.getCart().getSubtotal());
        assertEquals("51", cart.getCart().getTotal());
        assertEquals("percentage", cart.getPromoCode().getType());
    }

    @Test
    public void addressFilterReturnsMatchingAddresses() throws InterruptedException {
        AddressAutoCompleteAdapter adapter =
                new AddressAutoCompleteAdapter(BratalorApplication.getInstance(), android.R.layout.simple_list_item_1);
        CountDownLatch done = new CountDownLatch(1);
        // The filter runs in the background and reports on the main looper. The loop idles that
        // looper up to 500 times with 10 ms sleeps, about five seconds, and a timeout shows up
        // only through the assertions that follow.
        adapter.getFilter().filter("lakeside", count -> done.countDown());
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            found.add(adapter.getItem(i));
        }
        // The suggestions must appear in the order the server returns them.
        assertEquals(Arrays.asList("North Shore, Lakeside, Examplia", "Pine Hill, Lakeside, Examplia",
                "Lakeside, Examplia"), found);
    }

    @Test
    public void failedAddressLookupAfterAnAnswerGivesNoSuggestions() throws InterruptedException {
        AddressAutoCompleteAdapter adapter =
                new AddressAutoCompleteAdapter(BratalorApplication.getInstance(), android.R.layout.simple_list_item_1);
        filter(adapter, "lakeside");
        assertEquals(3, adapter.getCount());
        // Points the geocoding URL, read from a system property, at a path with no answer. The
        // finally block restores it so later lookups use the real path.
        System.setProperty("bratalor.geocode.url", server.geocodeUrl().replace("/json", "/none"));
        try {
            filter(adapter, "lakeside n");
        } finally {
            System.setProperty("bratalor.geocode.url", server.geocodeUrl());
        }
        // A failed lookup clears the three earlier suggestions rather than keeping them.
        assertEquals(0, adapter.getCount());
    }

    private static void filter(AddressAutoCompleteAdapter adapter, String text) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        adapter.getFilter().filter(text, count -> done.countDown());
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void geocodeTaskHandsTheServersAnswerToItsListener() throws InterruptedException {
        String[] answer = new String[1];
        // The listener copies the result into the array, and the loop below waits until it is set.
        new GeocodeTask(server.geocodeUrl() + "?address=lakeside", null, null, result -> answer[0] = result).execute();
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // String.valueOf turns a missing answer into the text "null", so the failure shows a
        // message instead of throwing.
        assertTrue(String.valueOf(answer[0]), String.valueOf(answer[0]).contains("Pine Hill, Lakeside, Examplia"));
    }
}
