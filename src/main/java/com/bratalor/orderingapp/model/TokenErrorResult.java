package com.bratalor.orderingapp.model;

/**
 * Model class for token error.
 */
public class TokenErrorResult
{
    /**
     * Carries only an error; no success value is read from this response.
     */
    private InnerError error;

    /**
     * @return The error
     */
    public InnerError getError()
    {
        return error;
    }
}
