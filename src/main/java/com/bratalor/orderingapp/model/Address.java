/*
 * Holds an address's title, area, city, landmark, country and extra info as strings, and moves it
 * between components as a Parcelable. Only title has a setter. The other fields are set only by
 * the Parcel constructor, and the public no-argument constructor leaves all nine null.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {
    private String title;
    private String areaId;
    private String areaName;
    private String cityId;
    private String cityName;
    private String landmark;
    private String countryId;
    private String countryName;
    private String additionalInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public Address() {
    }

    @Override
    public String toString() {
        return "Address{" +
                "title='" + title + '\'' +
                ", areaId='" + areaId + '\'' +
                ", areaName='" + areaName + '\'' +
                ", cityId='" + cityId + '\'' +
                ", cityName='" + cityName + '\'' +
                ", landmark='" + landmark + '\'' +
                ", countryId='" + countryId + '\'' +
                ", countryName='" + countryName + '\'' +
                '}';
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all nine strings in declaration order, which is the order the Parcel constructor
        // reads them back; null strings come back as null.
        dest.writeString(title);
        dest.writeString(areaId);
        dest.writeString(areaName);
        dest.writeString(cityId);
        dest.writeString(cityName);
        dest.writeString(landmark);
        dest.writeString(countryId);
        dest.writeString(countryName);
        dest.writeString(additionalInfo);
    }

    /**
     * Parcel rebuilds instances through this, which delegates to the protected constructor;
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes. A field added to one must be added at the same
     * place in the other, or every later field shifts.
     */
    protected Address(Parcel in) {
        this.title = in.readString();
        this.areaId = in.readString();
        this.areaName = in.readString();
        this.cityId = in.readString();
        this.cityName = in.readString();
        this.landmark = in.readString();
        this.countryId = in.readString();
        this.countryName = in.readString();
        this.additionalInfo = in.readString();
    }
}
