package com.bratalor.orderingapp.model;

/**
 * Model class for Update profile.
 */
public class UpdateProfileResult
{
    private InnerSuccess  success;
    /**
     * The updated customer arrives under the key customer, matched by field name. It is null when
     * absent.
     */
    private CustomerLogin customer;
    private InnerError    error;

    /**
     * @return The success
     */
    public InnerSuccess getSuccess()
    {
        return success;
    }

    /**
     * @return The customer
     */
    public CustomerLogin getCustomer()
    {
        return customer;
    }

    /**
     * @return The error
     */
    public InnerError getError()
    {
        return error;
    }
}
