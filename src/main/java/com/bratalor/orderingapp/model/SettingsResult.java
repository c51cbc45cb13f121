package com.bratalor.orderingapp.model;

/**
 * Model class for settings.
 */

public class SettingsResult
{
    /**
     * There are no annotations, so Gson matches JSON keys to these field names. Renaming a field
     * stops it from being filled.
     */
    private InnerSuccess success;
    private InnerError   error;
    private InnerSetting data;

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

    /**
     * @return The data
     */
    public InnerSetting getData()
    {
        return data;
    }
}
