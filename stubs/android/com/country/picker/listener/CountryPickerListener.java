/*
 * Stand-in for the country picker library's CountryPickerListener: told which country was tapped.
 */
package com.country.picker.listener;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
