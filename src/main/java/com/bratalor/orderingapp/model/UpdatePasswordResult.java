package com.bratalor.orderingapp.model;

/**
 * Model class for Update password.
 */
public class UpdatePasswordResult
{
    /**
     * The same shape as the other success/error results, but with setters so one can be built in
     * code. Fields left unset stay null.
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
     * @param success The success
     */
    public void setSuccess(InnerSuccess success)
    {
        this.success = success;
    }

    /**
     * @return The error
     */
    public InnerError getError()
    {
        return error;
    }

    /**
     * @param error The error
     */
    public void setError(InnerError error)
    {
        this.error = error;
    }
}
