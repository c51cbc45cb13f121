/*
 * Pairs an integer code with a message, the same shape as InnerError, readable only through
 * getters.
 */
package com.bratalor.orderingapp.model;

public class InnerSuccess {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
