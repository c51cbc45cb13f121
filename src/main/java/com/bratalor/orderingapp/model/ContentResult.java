/*
 * Holds a success, an error and a StaticContent object, all private and readable only through
 * getters.
 */
package com.bratalor.orderingapp.model;

public class ContentResult {

    private InnerSuccess success;
    private InnerError error;
    private StaticContent staticContent;

    public InnerSuccess getSuccess() {
        return success;
    }

    public InnerError getError() {
        return error;
    }

    public StaticContent getStaticContent() {
        return staticContent;
    }
}
