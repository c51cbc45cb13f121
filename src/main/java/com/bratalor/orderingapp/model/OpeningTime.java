/*
 * Holds a restaurant's opening and closing time as strings; Gson parses them and they are
 * parcelled with the rest of the restaurant. Nothing here parses the times, so any comparison with
 * the clock has to convert them first.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Opening hours of a restaurant as "HH:mm" strings.
 */
public class OpeningTime implements Parcelable {

    @Expose
    @SerializedName("start")
    private String start;

    @Expose
    @SerializedName("end")
    private String end;

    public OpeningTime() {
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.start);
        dest.writeString(this.end);
    }

    /**
     * Reads start and then end, matching writeToParcel; a null string that was written comes back
     * as null.
     */
    protected OpeningTime(Parcel in) {
        this.start = in.readString();
        this.end = in.readString();
    }

    public static final Creator<OpeningTime> CREATOR = new Creator<OpeningTime>() {
        @Override
        public OpeningTime createFromParcel(Parcel source) {
            return new OpeningTime(source);
        }

        @Override
        public OpeningTime[] newArray(int size) {
            return new OpeningTime[size];
        }
    };
}
