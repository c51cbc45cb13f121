/*
 * Checks the help screens reached from the account tab and the article screen they all lead to,
 * against a stub server started fresh before each test. A tap goes through click, which clicks and
 * returns the intent the screen started. open then checks that intent's target and builds the
 * activity from it. loaded steps the app until no progress dialog shows. The public static helpers
 * are shared with the about and push tests, so they use only the application's preferences and the
 * latest dialog, never this class's server field.
 */
package com.bratalor.orderingapp.account.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.Screens;
import com.bratalor.orderingapp.TestServer;
import com.bratalor.orderingapp.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    /**
     * lastParams, expireToken and fail on this stub inspect or shape the requests made by the
     * current test only.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @Test
    public void helpMenuFromTheAccountTabOpensItsScreens() {
        Activity help = open(click(accountTab(), R.id.llHelp), HelpActivity.class);
        // Each click takes the next started intent. A row that started nothing gives null, and
        // getComponent then throws.
        assertEquals(PastOrdersActivity.class.getName(), click(help, R.id.llPastOrder).getComponent().getClassName());
        assertEquals(GettingStartedActivity.class.getName(),
                click(help, R.id.llGettingStarted).getComponent().getClassName());
        assertEquals(AccountActivity.class.getName(), click(help, R.id.llAccount).getComponent().getClassName());
    }

    @Test
    public void everyHelpRowOpensItsOwnArticle() {
        Activity start = Robolectric.setupActivity(GettingStartedActivity.class);
        assertEquals(OverviewActivity.class.getName(), click(start, R.id.tvOverview).getComponent().getClassName());
        assertEquals(FaqActivity.class.getName(), click(start, R.id.tvPolicy).getComponent().getClassName());
        Activity account = Robolectric.setupActivity(AccountActivity.class);
        assertEquals(EditAccountActivity.class.getName(), click(account, R.id.tvEdit).getComponent().getClassName());

        // The overview and FAQ screens use the same six row ids, so one array serves both.
        int[] items = {R.id.tvItem1, R.id.tvItem2, R.id.tvItem3, R.id.tvItem4, R.id.tvItem5, R.id.tvItem6};
        opensArticles(start, "Help", R.id.tvFreeFood);
        opensArticles(account, "Help", R.id.tvVerify);
        opensArticles(Robolectric.setupActivity(OverviewActivity.class), "Help", items);
        opensArticles(Robolectric.setupActivity(FaqActivity.class), "Help", items);
        opensArticles(Robolectric.setupActivity(EditAccountActivity.class), "Help",
                R.id.tvResetPassword, R.id.tvEditPersonalInfo, R.id.tvUpdateLocation);
    }

    @Test
    public void articleSendsTheNormalisedSlugAndShowsTheServersMessageForAnUnknownOne() {
        BratalorApplication.getInstance().getPreferences().putString("languageType", "en");
        // The expected slug shows how the text is normalised. "Is  there a minimum order? "
        // becomes "is--there-a-minimum-order": it is lowercased, each of the two spaces becomes a
        // dash, and the question mark and trailing space are gone.
        HelpDetailActivity detail = detail("Is  there a minimum order? ");
        assertEquals("is--there-a-minimum-order", server.lastParams("cms").get("slug"));
        assertEquals("en", server.lastParams("cms").get("language"));
        // For an unknown slug the server's message shows in an alert, and no page is ever loaded
        // into the web view, so html gives null.
        assertEquals("This page does not exist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(html(detail));

        // The language is read from preferences when the request is made. Switching to "ar"
        // changes the article served for the same slug.
        BratalorApplication.getInstance().getPreferences().putString("languageType", "ar");
        assertTrue(html(detail("Copyright")).startsWith("<h1>حقوق النشر</h1>"));
    }

    @Test
    public void expiredTokenGoesHomeWhenLoggedInAndOtherwiseCloses() {
        Activity login = Screens.logIn("+1", "5550100", "secret1");
        loaded();
        // Discards the home intent the login started, which this test does not open.
        shadowOf(login).getNextStartedActivity();
        // Expiring the stored token makes the detail screen's cms request fail with a token error.
        server.expireToken(BratalorApplication.getInstance().getPreferences().getString("token", ""));
        HelpDetailActivity detail = detail("Copyright");
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // While the preferences still mark the user as logged in, the screen sends home with
        // isTokenExpired and finishes itself.
        assertTrue(home.getBooleanExtra("isTokenExpired", false) && detail.isFinishing());

        // With the flag false, the same expiry only finishes the screen and starts nothing.
        BratalorApplication.getInstance().getPreferences().putBoolean("isLogin", false);
        detail = detail("Copyright");
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void articleAndPastOrdersOutliveAnErrorPageOrAnEmptyErrorAndAnOfflineRefreshStops() {
        // Both an HTML error page and an empty error body must leave the web view empty without
        // crashing the screen.
        server.fail("cms", 502, "<html>Bad gateway</html>");
        assertNull(html(detail("Copyright")));
        server.fail("cms", 500, "");
        assertNull(html(detail("Copyright")));
        server.fail("orderList", 502, "<html>Bad gateway</html>");
        PastOrdersActivity past = Robolectric.setupActivity(PastOrdersActivity.class);
        Screens.settle();
        SwipeRefreshLayout refresh = past.findViewById(R.id.activity_past_order_srl);
        assertFalse(refresh.isRefreshing());
        Screens.offline();
        Screens.pullToRefresh(refresh);
        // The spinner state is read before the prompt is cancelled and asserted after it. The
        // prompt is therefore cancelled even when the check fails.
        boolean spinning = refresh.isRefreshing();
        Screens.cancelNoInternetPrompt();
        assertFalse(spinning);
    }

    /** Dana logs in and opens the account tab of the home screen. */
    public static HomeActivity accountTab() {
        Activity login = Screens.logIn("+1", "5550100", "secret1");
        loaded();
        // Home is built from the intent the login screen started, so it gets the same extras as in
        // the app. Tab index 3 is then selected.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((TabLayout) home.findViewById(R.id.activity_home_tblMenu)).getTabAt(3).select();
        return home;
    }

    /** Each row opens the detail screen with the screen's title and its own text; each shows a different article. */
    public static void opensArticles(Activity screen, String title, int... rows) {
        // Collects each row's loaded page. The final size equals the row count only when no two
        // rows loaded the same article.
        Set<String> articles = new HashSet<>();
        for (int row : rows) {
            Intent intent = click(screen, row);
            // The row's own label, trimmed, must match both the header extra and the detail
            // screen's title.
            String header = ((TextView) screen.findViewById(row)).getText().toString().trim();
            assertEquals(title, intent.getStringExtra("title"));
            assertEquals(header, intent.getStringExtra("header"));
            HelpDetailActivity detail = open(intent, HelpDetailActivity.class);
            loaded();
            assertEquals(title, ((TextView) detail.findViewById(R.id.tvActionBarTitle)).getText().toString());
            assertEquals(header, ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
            // The header is the failure message, so a failing row names itself.
            assertTrue(header, html(detail).startsWith("<h1>"));
            articles.add(html(detail));
        }
        assertEquals(rows.length, articles.size());
    }

    private static HelpDetailActivity detail(String slug) {
        // Builds the detail screen straight from an intent with a fixed title and header and the
        // given slug, without tapping any row.
        HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, new Intent()
                .putExtra("title", "Help").putExtra("header", "Article").putExtra("slug", slug)).setup().get();
        loaded();
        return detail;
    }

    private static String html(HelpDetailActivity detail) {
        // Gives null when the web view never received loadData, as after an error or an unknown
        // slug.
        ShadowWebView.LoadData data = shadowOf((WebView) detail.findViewById(R.id.wvContent)).getLastLoadData();
        return data == null ? null : data.data;
    }

    /** Lets the answers arrive: until no progress dialog shows (the shared machine may be slow). */
    public static void loaded() {
        // Runs at most 50 settle rounds. It returns at once when no progress dialog is showing,
        // and also returns after the 50 rounds even if one still shows.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Screens.settle();
        }
    }

    public static Intent click(Activity screen, int id) {
        Screens.pause();
        screen.findViewById(id).performClick();
        // Gives null when the click started no activity. The intent is taken off the queue, so the
        // next call sees only later starts.
        return shadowOf(screen).getNextStartedActivity();
    }

    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Checking the target class first makes a tap that opened the wrong screen fail with a
        // clear assertion.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
