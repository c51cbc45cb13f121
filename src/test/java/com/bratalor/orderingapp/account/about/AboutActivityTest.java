/*
 * Drives the about screen reached from the logged-in account tab, using the static helpers of
 * HelpScreensTest. It checks the shown version name and that the two link rows start ACTION_VIEW
 * intents with fixed addresses. It also checks that every row of the legal screen opens its own
 * distinct article.
 */
package com.bratalor.orderingapp.account.about;

import static com.bratalor.orderingapp.account.help.HelpScreensTest.click;
import static com.bratalor.orderingapp.account.help.HelpScreensTest.open;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.account.help.HelpScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheVersionOpensItsLinksAndTheLegalArticles() {
        // open checks the started intent's target class before building the screen from it. If the
        // tap started nothing, click returns null and this line throws.
        AboutActivity about = open(click(HelpScreensTest.accountTab(), R.id.tvAbout), AboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tvVersionName)).getText().toString());
        // Both taps run on the same screen, and each click takes one started intent off the queue.
        // This keeps each intent paired with the row that started it.
        Intent rate = click(about, R.id.tvRateUs), like = click(about, R.id.tvLikeUS);
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.example.orderingapp",
                rate.getAction() + " " + rate.getDataString());
        assertEquals(Intent.ACTION_VIEW + " https://www.facebook.com/examplepage/",
                like.getAction() + " " + like.getDataString());
        // The five legal rows are checked against the title "Legal", so each one must pass that
        // title as its extra.
        LegalActivity legal = open(click(about, R.id.tvLegal), LegalActivity.class);
        HelpScreensTest.opensArticles(legal, "Legal", R.id.tvCopyright, R.id.tvTnC, R.id.tvPrivacyPolicy,
                R.id.tvSwLicence, R.id.tvGMapLicence);
    }
}
