/*
 * Holds the reply to a registration: a success part, an error part and the resulting customer
 * login data, exposed through plain getters and setters.
 */
package com.bratalor.orderingapp.model;

/**
 * The fields carry no annotations, so name-based JSON mapping uses the keys success, error and
 * customer exactly as spelled.
 */
public class RegisterResult {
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
