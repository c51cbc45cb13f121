/*
 * Gathers success, error, pagination, a customer, and lists of restaurants, areas, cities and area
 * and city suggestions. Each of the five lists starts empty, so its getter returns a list rather
 * than null unless the field is replaced. The single objects stay null until set, and all access
 * goes through getters.
 */
package com.bratalor.orderingapp.model;

import java.util.ArrayList;

public class LoginResult {

    private InnerSuccess success;
    private InnerError error;
    private PaginationResult pagination;
    private CustomerLogin customer;
    private ArrayList<RestaurantLists> restaurantLists = new ArrayList<>();
    private ArrayList<Areas> areas = new ArrayList<>();
    private ArrayList<Cities> cites = new ArrayList<>();
    private ArrayList<Areas> areaSuggestList = new ArrayList<>();
    private ArrayList<Cities> citySuggestList = new ArrayList<>();

    public InnerSuccess getSuccess() {
        return success;
    }

    public InnerError getError() {
        return error;
    }

    public CustomerLogin getCustomer() {
        return customer;
    }

    public PaginationResult getPagination() {
        return pagination;
    }

    public ArrayList<RestaurantLists> getRestaurantLists() {
        return restaurantLists;
    }

    public ArrayList<Areas> getAreas() {
        return areas;
    }

    public ArrayList<Cities> getCites() {
        return cites;
    }

    public ArrayList<Areas> getAreaSuggestList() {
        return areaSuggestList;
    }

    public ArrayList<Cities> getCitySuggestList() {
        return citySuggestList;
    }
}
