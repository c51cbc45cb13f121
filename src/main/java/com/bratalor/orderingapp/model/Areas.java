/*
 * Holds an area's id, the id of its city and its name. writeToParcel writes them in that order and
 * the protected constructor that CREATOR calls reads them back in the same order. The public
 * no-argument constructor leaves all three null, and no setters exist.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Areas implements Parcelable {
    private String cityId;
    private String areaId;
    private String name;

    public Areas() {
    }

    public String getCityId() {
        return cityId;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cityId);
        dest.writeString(this.areaId);
        dest.writeString(this.name);
    }

    protected Areas(Parcel in) {
        this.cityId = in.readString();
        this.areaId = in.readString();
        this.name = in.readString();
    }

    public static final Creator<Areas> CREATOR = new Creator<Areas>() {
        @Override
        public Areas createFromParcel(Parcel source) {
            return new Areas(source);
        }

        @Override
        public Areas[] newArray(int size) {
            return new Areas[size];
        }
    };
}
