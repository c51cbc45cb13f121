/*
 * Plain holder for one notification row; createdAt stays the server's string, and notificationId
 * is kept but has no getter.
 */
package com.bratalor.orderingapp.model;

/**
 * A notification of the customer with its title, message and creation date.
 */
public class NotificationList {

    private String notificationId;
    private String title;
    private String message;
    private String createdAt;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
