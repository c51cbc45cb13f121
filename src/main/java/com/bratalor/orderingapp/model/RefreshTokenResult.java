/*
 * Holds the reply to a token refresh: a success part, an error part and the customer login data,
 * each readable and settable through plain accessors.
 */
package com.bratalor.orderingapp.model;

public class RefreshTokenResult {
    private InnerSuccess success;

    private InnerError error;

    private CustomerLogin customer;

    public InnerSuccess getSuccess() {
        return success;
    }

    public void setSuccess(InnerSuccess success) {
        this.success = success;
    }

    public InnerError getError() {
        return error;
    }

    public void setError(InnerError error) {
        this.error = error;
    }

    public CustomerLogin getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerLogin customer) {
        this.customer = customer;
    }
}
