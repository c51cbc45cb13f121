/*
 * Extends BaseModel with the promo code, fee list and cart from the JSON keys promocode, fees and
 * cart. fees starts as an empty list, while promoCode and cart stay null until set; toString
 * prints these three but not the inherited success or error.
 */
package com.bratalor.orderingapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CartCalculationResult extends BaseModel {

    @Expose

    @SerializedName("promocode")
    private PromoCode promoCode;

    @Expose

    @SerializedName("fees")
    private ArrayList<Fees> fees = new ArrayList<>();

    @Expose

    @SerializedName("cart")
    private Cart cart;

    public PromoCode getPromoCode() {
        return promoCode;
    }

    public ArrayList<Fees> getFees() {
        return fees;
    }

    public Cart getCart() {
        return cart;
    }

    @Override
    public String toString() {
        return "CartCalculationResult{" +
                "promoCode=" + promoCode +
                ", fees=" + fees +
                ", cart=" + cart +
                '}';
    }
}
