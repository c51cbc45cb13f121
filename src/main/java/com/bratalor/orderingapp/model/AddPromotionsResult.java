/*
 * Holds a success, an error and one UserPromotion, exposed through getters only; no setter or
 * constructor here assigns them.
 */
package com.bratalor.orderingapp.model;

public class AddPromotionsResult {
    private InnerSuccess success;
    private InnerError error;

    private UserPromotion promotions;

    public InnerSuccess getSuccess() {
        return success;
    }

    public InnerError getError() {
        return error;
    }

    public UserPromotion getPromotions() {
        return promotions;
    }
}
