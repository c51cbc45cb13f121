/*
 * Checks how BratalorApplication picks its language at start and how it counts the cart, using
 * Robolectric qualifiers to set the system language for each test. Each test reads the stored
 * languageType preference and the language of the application's resources.
 */
package com.bratalor.orderingapp;

import static org.junit.Assert.assertEquals;

import com.bratalor.orderingapp.model.Items;
import com.bratalor.orderingapp.util.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BratalorApplicationTest {

    private static BratalorApplication app() {
        return BratalorApplication.getInstance();
    }

    private static String appLanguage() {
        // The language the application's resources currently use; the tests compare it with the
        // language they expect.
        return app().getResources().getConfiguration().locale.getLanguage();
    }

    @Test
    @Config(qualifiers = "en")
    public void englishSystemLanguageIsAppliedAndStored() {
        assertEquals("en", app().getPreferences().getString(PrefKeys.languageType, ""));
        assertEquals("en", appLanguage());
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicSystemLanguageIsAppliedAndStored() {
        assertEquals("ar", app().getPreferences().getString(PrefKeys.languageType, ""));
        assertEquals("ar", appLanguage());
    }

    @Test
    @Config(qualifiers = "fr")
    public void otherSystemLanguageSwitchesToArabicWithoutStoringIt() {
        // An empty value means nothing was stored: a French system gives Arabic resources but
        // leaves languageType unset.
        assertEquals("", app().getPreferences().getString(PrefKeys.languageType, ""));
        assertEquals("ar", appLanguage());
    }

    @Test
    @Config(qualifiers = "ar")
    public void storedLanguageIsAppliedAsItIs() {
        // Stores English on an Arabic system and calls applyLocale again, so the stored value wins
        // over the system language.
        app().getPreferences().putString(PrefKeys.languageType, "en");
        app().applyLocale();
        assertEquals("en", appLanguage());
    }

    @Test
    public void cartCountSumsTheItemCounts() {
        Items first = new Items();
        first.setItemCount("2");
        Items second = new Items();
        second.setItemCount("3");
        app().getItems().add(first);
        app().getItems().add(second);
        // Item counts are strings; "2" and "3" must add as numbers to give 5.
        assertEquals(5, app().getTotalItemCount());
    }
}
