/*
 * Carries only a success and an error, each with a getter and setter; it does not extend
 * BaseModel, and its fields are private.
 */
package com.bratalor.orderingapp.model;

public class ChangeNumberResult {
    private InnerSuccess success;
    private InnerError error;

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
}
