/*
 * Plain holder that a JSON parse fills with the logged-in customer's profile, session token,
 * chosen city and area, notification settings, account flags and saved addresses. It has getters
 * only, so nothing in it changes after parsing, and callers read each value directly from its
 * field.
 */
package com.bratalor.orderingapp.model;

import java.util.ArrayList;

/**
 * The logged-in customer as the server sends it: profile, token, chosen area, saved addresses,
 * notification settings and account flags (migratedFlag and userDeletedFlag are 1 when set).
 */
public class CustomerLogin {

    private String customerId;
    private String token;
    private String firstName;
    private String lastName;
    private String email;
    private String mobileNumber;
    private String image;
    /**
     * A real boolean, unlike the two account flags below.
     */
    private boolean otpVerified;
    /**
     * An int rather than a boolean; the class comment gives 1 as the set value, so a check should
     * compare with 1.
     */
    private int migratedFlag;
    private int userDeletedFlag;
    /**
     * Area and city each arrive as an id and a name in separate fields, so the id and the name are
     * read independently.
     */
    private String customerAreaId;
    private String customerAreaName;
    private String customerCityId;
    private String customerCityName;
    private String referralCode;
    private String language;
    /**
     * Marketing and order status messages each have three separate switches, for notifications,
     * SMS and email, six flags in all.
     */
    private boolean marketingNotification;
    private boolean marketingSMS;
    private boolean marketingEmail;
    private boolean statusNotification;
    private boolean statusSMS;
    private boolean statusEmail;
    /**
     * Starts as an empty list, so getAddress returns a list even when the answer has no address
     * field.
     */
    private ArrayList<Address> address = new ArrayList<>();

    public String getToken() {
        return token;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getImage() {
        return image;
    }

    public boolean isOtpVerified() {
        return otpVerified;
    }

    public int getMigratedFlag() {
        return migratedFlag;
    }

    public int getUserDeletedFlag() {
        return userDeletedFlag;
    }

    public String getCustomerAreaId() {
        return customerAreaId;
    }

    public String getCustomerAreaName() {
        return customerAreaName;
    }

    public String getCustomerCityId() {
        return customerCityId;
    }

    public String getCustomerCityName() {
        return customerCityName;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isMarketingNotification() {
        return marketingNotification;
    }

    public boolean isMarketingSMS() {
        return marketingSMS;
    }

    public boolean isMarketingEmail() {
        return marketingEmail;
    }

    public boolean isStatusNotification() {
        return statusNotification;
    }

    public boolean isStatusSMS() {
        return statusSMS;
    }

    public boolean isStatusEmail() {
        return statusEmail;
    }

    public ArrayList<Address> getAddress() {
        return address;
    }
}
