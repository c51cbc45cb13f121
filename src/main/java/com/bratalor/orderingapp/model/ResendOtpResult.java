/*
 * Holds the reply to an OTP resend request as a success part and an error part.
 */
package com.bratalor.orderingapp.model;

/**
 * Only getters exist, so the two fields can be set only reflectively or from within this class.
 */
public class ResendOtpResult {
    private InnerSuccess success;

    private InnerError error;

    public InnerSuccess getSuccess() {
        return success;
    }

    public InnerError getError() {
        return error;
    }
}
