/*
 * Holds a success, an error and a CustomerLogin for the customer, each readable only through its
 * getter.
 */
package com.bratalor.orderingapp.model;

public class ForgotPasswordResult {
    private InnerSuccess success;
    private InnerError error;
    private CustomerLogin customer;

    public InnerSuccess getSuccess() {
        return success;
    }

    public InnerError getError() {
        return error;
    }

    public CustomerLogin getCustomer() {
        return customer;
    }
}
