/*
 * Carries one page of restaurant summaries together with its pagination data, mapped by Gson from
 * the restaurantLists and pagination keys and passed between components as a Parcelable. The
 * Parcel constructor reads the list first and then the pagination, the same order writeToParcel
 * writes them. Changing the order on one side alone misaligns every value read after that point.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model class for RESTAURANT LIST.
 */
public class RestaurantListResult extends BaseModel implements Parcelable, Serializable
{

    /**
     * Starts as an empty list, so when the key is absent from the JSON the getter returns an empty
     * list rather than null, because Gson builds the object through the no-arg constructor.
     */
    @Expose
    @SerializedName("restaurantLists")
    private ArrayList<RestaurantLists> restaurantLists = new ArrayList<RestaurantLists>();

    @Expose
    @SerializedName("pagination")
    private Pagination                  pagination;

    public RestaurantListResult() {
    }

    protected RestaurantListResult(Parcel in) {
        // Each element is rebuilt with RestaurantLists.CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        this.restaurantLists = in.createTypedArrayList(RestaurantLists.CREATOR);
        this.pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    /**
     * @return The restaurantLists
     */
    public ArrayList<RestaurantLists> getRestaurantLists()
    {
        return restaurantLists;
    }

    /**
     * @param restaurantLists The restaurantLists
     */
    public void setRestaurantLists(ArrayList<RestaurantLists> restaurantLists)
    {
        this.restaurantLists = restaurantLists;
    }

    /**
     * @return The pagination
     */
    public Pagination getPagination()
    {
        return pagination;
    }

    /**
     * @param pagination The pagination
     */
    public void setPagination(Pagination pagination)
    {
        this.pagination = pagination;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.restaurantLists);
        dest.writeParcelable(this.pagination, flags);
    }

    public static final Creator<RestaurantListResult> CREATOR = new Creator<RestaurantListResult>() {
        @Override
        public RestaurantListResult createFromParcel(Parcel source) {
            return new RestaurantListResult(source);
        }

        @Override
        public RestaurantListResult[] newArray(int size) {
            return new RestaurantListResult[size];
        }
    };
}
