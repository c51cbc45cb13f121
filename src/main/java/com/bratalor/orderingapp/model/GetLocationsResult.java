/*
 * Answer of a locations request: a success or error status plus lists of cities, areas and
 * addresses. The lists start empty, so they can be iterated when the answer leaves one out, but
 * success and error have no default and may be null.
 */
package com.bratalor.orderingapp.model;

import java.util.ArrayList;

/**
 * Cities, areas and the customer's saved addresses, with the status. Each list starts empty.
 */
public class GetLocationsResult {

    private InnerSuccess success;
    private InnerError error;
    private ArrayList<Cities> cities = new ArrayList<>();
    private ArrayList<Areas> areas = new ArrayList<>();
    private ArrayList<Address> address = new ArrayList<>();

    public InnerSuccess getSuccess() {
        return success;
    }

    public InnerError getError() {
        return error;
    }

    public ArrayList<Cities> getCities() {
        return cities;
    }

    public ArrayList<Areas> getAreas() {
        return areas;
    }

    public ArrayList<Address> getAddress() {
        return address;
    }
}
