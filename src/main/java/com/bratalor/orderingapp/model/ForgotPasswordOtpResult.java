/*
 * Holds only a success and an error for a response, each readable through a getter.
 */
package com.bratalor.orderingapp.model;

public class ForgotPasswordOtpResult {
    private InnerSuccess success;
    private InnerError error;

    public InnerSuccess getSuccess() {
        return success;
    }

    public InnerError getError() {
        return error;
    }
}
