package com.bratalor.orderingapp.model;

/**
 * Model class for Sign out.
 */
public class SignOutResult
{
    /**
     * Neither field has a setter; both stay null unless parsing fills them by name.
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
