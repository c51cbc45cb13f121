/*
 * Gson fills this from a cart calculation answer, keeping subtotal and total as the strings the
 * server sends; with getters only, nothing changes them after parsing.
 */
package com.bratalor.orderingapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Subtotal and total of a calculated cart.
 */
public class Cart {

    @Expose
    @SerializedName("subtotal")
    private String subtotal;

    @Expose
    @SerializedName("total")
    private String total;

    public String getSubtotal() {
        return subtotal;
    }

    public String getTotal() {
        return total;
    }
}
