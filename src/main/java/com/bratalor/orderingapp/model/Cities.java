/*
 * Holds a city row with its id, the id of its country and its display name, and can be parcelled
 * so lists of cities can be passed between screens. The three strings are always written and read
 * in the same order: cityId, countryId, name.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city with its country id. toString gives the name, which the city spinners show.
 */
public class Cities implements Parcelable {

    private String cityId;

    private String countryId;

    private String name;

    public Cities() {
    }

    public String getCityId() {
        return cityId;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // A city with a null name gives null here, so whatever displays it gets no text.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cityId);
        dest.writeString(this.countryId);
        dest.writeString(this.name);
    }

    /**
     * Must read in the order writeToParcel writes, cityId, countryId, name; any change to one
     * method needs the same change in the other.
     */
    protected Cities(Parcel in) {
        this.cityId = in.readString();
        this.countryId = in.readString();
        this.name = in.readString();
    }

    public static final Creator<Cities> CREATOR = new Creator<Cities>() {
        @Override
        public Cities createFromParcel(Parcel source) {
            return new Cities(source);
        }

        @Override
        public Cities[] newArray(int size) {
            return new Cities[size];
        }
    };
}
