/*
 * Holds a success, an error and a list of UserPromotion that starts empty, so
 * getUserPromotionsList returns a list rather than null unless the field is replaced.
 */
package com.bratalor.orderingapp.model;

import java.util.ArrayList;

public class AllPromotionsResult {
    private InnerSuccess success;
    private InnerError error;

    private ArrayList<UserPromotion> userPromotionsList = new ArrayList<>();

    public InnerSuccess getSuccess() {
        return success;
    }

    public InnerError getError() {
        return error;
    }

    public ArrayList<UserPromotion> getUserPromotionsList() {
        return userPromotionsList;
    }
}
