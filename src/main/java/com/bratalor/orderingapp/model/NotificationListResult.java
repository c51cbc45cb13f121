/*
 * Answer for one page of notifications: status, rows and paging. The list starts empty, but
 * pagination may be null when the answer leaves it out, so check it before asking for the next
 * page.
 */
package com.bratalor.orderingapp.model;

import java.util.ArrayList;

/**
 * One page of the customer's notifications with the status and the page numbers.
 */
public class NotificationListResult {

    private InnerSuccess success;
    private InnerError error;
    private ArrayList<NotificationList> notificationList = new ArrayList<>();
    private Pagination pagination;

    public InnerSuccess getSuccess() {
        return success;
    }

    public InnerError getError() {
        return error;
    }

    public ArrayList<NotificationList> getNotificationList() {
        return notificationList;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
