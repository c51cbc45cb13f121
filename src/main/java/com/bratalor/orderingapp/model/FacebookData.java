/*
 * Carries the Facebook profile fields as plain strings; because it is Serializable and holds only
 * Strings, the whole object can be put into an Intent extra with no parcelling code.
 */
package com.bratalor.orderingapp.model;

import java.io.Serializable;

/**
 * The profile that the Facebook login returns (fields id, name, link, email), handed between
 * screens as a Serializable extra.
 */
public class FacebookData implements Serializable {

    private String id;
    private String name;
    private String link;
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getEmail() {
        return email;
    }
}
