/*
 * Stand-in for the country picker library's CountryInfo: a country's name, region code (e.g. "AE"),
 * dial code (e.g. "+971") and flag drawable.
 */
package com.country.picker.model;

public class CountryInfo {

    private final String name;
    private final String code;
    private final String dialCode;
    private final int flag;

    public CountryInfo(String name, String code, String dialCode, int flag) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return flag;
    }
}
