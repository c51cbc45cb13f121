/*
 * Gives response models a shared success and error pair; the fields are public, so subclasses such
 * as AddAddressResult read success directly in toString.
 */
package com.bratalor.orderingapp.model;

public class BaseModel {
    public InnerSuccess success;

    public InnerSuccess getSuccess() {
        return success;
    }

    public void setSuccess(InnerSuccess success) {
        this.success = success;
    }

    public InnerError error;

    public InnerError getError() {
        return error;
    }

    public void setError(InnerError error) {
        this.error = error;
    }
}
