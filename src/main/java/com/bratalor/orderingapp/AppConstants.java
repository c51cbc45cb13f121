/*
 * String constants shared across the app: two request field names and the preference key under
 * which the chosen language is kept.
 */
package com.bratalor.orderingapp;

/**
 * Request field names and the preference key of the chosen language.
 */
public class AppConstants {

    public static final String SLUG = "slug";
    public static final String LANGUAGE = "language";
    /**
     * Same key as PrefKeys.languageType, under which the language is stored.
     */
    public static final String languageType = "languageType";
}
