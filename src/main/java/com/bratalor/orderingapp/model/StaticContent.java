package com.bratalor.orderingapp.model;

/**
 * Model class for Static content.
 */
public class StaticContent
{
    /**
     * These fields are read-only: they are filled by name and stay null otherwise.
     */
    private String title;
    private String content;

    /**
     * @return The title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return The content
     */
    public String getContent()
    {
        return content;
    }
}
