/*
 * Gson target for the promo code part of a cart calculation. All six fields are strings, total
 * included, so it must be parsed before any arithmetic; status is kept exactly as sent and nothing
 * here interprets it.
 */
package com.bratalor.orderingapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The promo code applied by a cart calculation: type is "percentage" or "fixed", total the
 * discount amount, message the text shown under the cart.
 */
public class PromoCode {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * This holds the discount amount itself, not a rate, even when type is "percentage".
     */
    @Expose
    @SerializedName("total")
    private String total;

    @Expose
    @SerializedName("status")
    private String status;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }
}
