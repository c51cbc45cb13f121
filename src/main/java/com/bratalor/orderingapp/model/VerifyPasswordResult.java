package com.bratalor.orderingapp.model;

/**
 * Model class for Verify password.
 */
public class VerifyPasswordResult
{
    /**
     * Holds only success and error; both are null unless filled by name from the response.
     */
    private InnerSuccess success;
    private InnerError   error;

    /**
     * @return The success
     */
    public InnerSuccess getSuccess()
    {
        return success;
    }

    /**
     * @return The error
     */
    public InnerError getError()
    {
        return error;
    }
}
