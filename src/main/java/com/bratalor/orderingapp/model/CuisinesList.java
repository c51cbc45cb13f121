/*
 * Gson target for one cuisine entry; both values arrive as strings and, with getters only, stay as
 * parsed.
 */
package com.bratalor.orderingapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A cuisine: its id, sent as cuisinesId to list its restaurants, and its title.
 */
public class CuisinesList {

    @Expose
    @SerializedName("cuisinesId")
    private String cuisinesId;

    @Expose
    @SerializedName("title")
    private String title;

    public String getCuisinesId() {
        return cuisinesId;
    }

    public String getTitle() {
        return title;
    }
}
