/*
 * Holds one fee row, name, value and status, which Gson parses and which is parcelable so lists of
 * fees can be passed in Intents. Unlike most models here it has setters and a public empty
 * constructor, so a row can also be built in code, for example a delivery charge, before it is
 * shown.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A fee row of a cart or order, e.g. name "Delivery charges" and value "5".
 */
public class Fees implements Parcelable {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("status")
    private String status;

    public Fees() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * status has a setter but no getter; it is still written to the parcel and read back, third
     * after name and value.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.status);
    }

    /**
     * Reads name, value and status in the order writeToParcel wrote them; a null string comes back
     * as null.
     */
    protected Fees(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        this.status = in.readString();
    }

    public static final Creator<Fees> CREATOR = new Creator<Fees>() {
        @Override
        public Fees createFromParcel(Parcel source) {
            return new Fees(source);
        }

        @Override
        public Fees[] newArray(int size) {
            return new Fees[size];
        }
    };
}
