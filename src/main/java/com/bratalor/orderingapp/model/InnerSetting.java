/*
 * Holds a city name and an area name as strings, readable only through getters.
 */
package com.bratalor.orderingapp.model;

public class InnerSetting {
    private String cityName ;
    private String areaName ;

    public String getCityName() {
        return cityName;
    }

    public String getAreaName() {
        return areaName;
    }
}
