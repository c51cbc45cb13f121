/*
 * Holds a restaurant's minimum and maximum preparation time as strings, which Gson fills from the
 * fields min and max, and lets the pair travel in Intents or Bundles as a Parcelable.
 * writeToParcel and the Parcel constructor must stay in step, because both handle min first and
 * then max.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Preparation time range of a restaurant, in minutes, e.g. min "20" and max "35".
 */
public class Average_preparation_time implements Parcelable {

    @Expose
    @SerializedName("min")
    private String min;

    @Expose
    @SerializedName("max")
    private String max;

    public Average_preparation_time() {
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.min);
        dest.writeString(this.max);
    }

    /**
     * Reads back in the order writeToParcel wrote; swapping the two reads would silently exchange
     * min and max.
     */
    protected Average_preparation_time(Parcel in) {
        this.min = in.readString();
        this.max = in.readString();
    }

    public static final Creator<Average_preparation_time> CREATOR = new Creator<Average_preparation_time>() {
        @Override
        public Average_preparation_time createFromParcel(Parcel source) {
            return new Average_preparation_time(source);
        }

        @Override
        public Average_preparation_time[] newArray(int size) {
            return new Average_preparation_time[size];
        }
    };
}
