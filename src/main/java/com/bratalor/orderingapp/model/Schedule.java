/*
 * A Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an instance comes back from a parcel as an empty object.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Weekly schedule of a restaurant; the app reads nothing from it.
 */
public class Schedule implements Parcelable {

    public Schedule() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing nothing works only because the constructor also reads nothing; adding a field means
     * changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected Schedule(Parcel in) {
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel source) {
            return new Schedule(source);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
