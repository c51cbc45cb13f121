/*
 * Holds the single restaurant detail from a response under the key restaurantDetail, which Gson
 * fills, and lets it move between Android components as a Parcelable. The CREATOR rebuilds an
 * instance through the protected Parcel constructor, which reads back exactly what writeToParcel
 * wrote. Only restaurantDetail is written, so no other state on the object survives a parcel round
 * trip.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for RESTAURANT DETAILS.
 */
public class RestaurantDetailsResult extends BaseModel implements Parcelable
{
    @Expose
    @SerializedName("restaurantDetail")
    private RestaurantDetail          restaurantDetail;
    public static final Creator<RestaurantDetailsResult> CREATOR = new Creator<RestaurantDetailsResult>() {
        @Override
        public RestaurantDetailsResult createFromParcel(Parcel source) {
            return new RestaurantDetailsResult(source);
        }

        @Override
        public RestaurantDetailsResult[] newArray(int size) {
            return new RestaurantDetailsResult[size];
        }
    };

    /**
     * @return The restaurantDetail
     */
    public RestaurantDetail getRestaurantDetail()
    {
        return restaurantDetail;
    }

    /**
     * @param restaurantDetail The restaurantDetail
     */
    public void setRestaurantDetail(RestaurantDetail restaurantDetail)
    {
        this.restaurantDetail = restaurantDetail;
    }


    @Override
    public String toString() {
        return "RestaurantDetailsResult{" +
                "restaurantDetail=" + restaurantDetail +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the concrete class name before the content, and a null detail is
        // written as a null marker that reads back as null.
        dest.writeParcelable(this.restaurantDetail, flags);
    }

    public RestaurantDetailsResult() {
    }

    protected RestaurantDetailsResult(Parcel in) {
        // The class loader resolves the class name that writeParcelable stored.
        this.restaurantDetail = in.readParcelable(RestaurantDetail.class.getClassLoader());
    }
}
