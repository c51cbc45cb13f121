/*
 * Holds an address's title, area id, landmark and extra info; toString prints all four on one
 * line.
 */
package com.bratalor.orderingapp.model;

/**
 * The address that addressAdd saved.
 */
public class Addaddress {

    private String title;
    private String areaId;
    private String landmark;
    private String additionalInfo;

    @Override
    public String toString() {
        return "ClassPojo [title = " + title + ", areaId = " + areaId + ", landmark = " + landmark + ", additionalInfo = " + additionalInfo + "]";
    }
}
