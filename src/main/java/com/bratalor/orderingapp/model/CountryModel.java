/*
 * Stores a country id and name, both starting as empty strings, with no accessors.
 */
package com.bratalor.orderingapp.model;

public class CountryModel {
    private String countryID = "";
    private String countryName = "";
}
