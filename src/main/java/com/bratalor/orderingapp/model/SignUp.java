package com.bratalor.orderingapp.model;

/**
 * Model class for Sign up.
 */
public class SignUp
{
    private InnerSuccess  success;
    private InnerError    error;
    /**
     * With no annotation, the key is customerSignUp, matched by field name. The setters let a
     * result be built in code, and any field left unset stays null.
     */
    private CustomerSignUp customerSignUp;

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

    /**
     * @return The customer
     */
    public CustomerSignUp getCustomerSignUp()
    {
        return customerSignUp;
    }

    /**
     * @param customerSignUp The customer
     */
    public void setCustomerSignUp(CustomerSignUp customerSignUp)
    {
        this.customerSignUp = customerSignUp;
    }
}
