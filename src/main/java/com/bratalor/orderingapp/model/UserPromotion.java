/*
 * Plain holder for a promotion that was added by its code; promotionId and promoCode are kept
 * without getters, so only title, description, country and expiryDate can be read.
 */
package com.bratalor.orderingapp.model;

/**
 * A promotion the customer has added by its code.
 */
public class UserPromotion {

    private String promotionId;
    private String promoCode;
    private String title;
    private String description;
    private String country;
    private String expiryDate;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCountry() {
        return country;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
