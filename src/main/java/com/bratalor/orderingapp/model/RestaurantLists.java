/*
 * Describes one restaurant entry in a list response, with Gson mapping each JSON key to a field:
 * names, description, logo and banner values, timings, minimum order, delivery charges, discount,
 * status, tags and cuisines. Most values are kept as raw Strings, with average_preparation_time as
 * a nested Parcelable object and cuisines as a list of strings. The entry is passed between
 * components through writeToParcel and the protected Parcel constructor, which share a fixed field
 * order that differs from the declaration order. Three values each have two getters that return
 * the same field, and the discount values have no setters.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RestaurantLists implements Parcelable
{
    @Expose
    @SerializedName("description")
    private String                  Description;
    @Expose
    @SerializedName("restaurantId")
    private String                  RestaurantId;
    @Expose
    @SerializedName("averageDeliveryTime")
    private String                  AverageDeliveryTime;
    /**
     * Unlike the other fields, this is a nested object written with writeParcelable, so its class
     * is recorded in the parcel and resolved again through the class loader on read.
     */
    @Expose
    @SerializedName("average_preparation_time")
    private Average_preparation_time average_preparation_time;
    @Expose
    @SerializedName("restaurantLogo")
    private String                  Restaurant_logo;
    @Expose
    @SerializedName("restaurantBanner")
    private String                  Restaurant_banner;
    @Expose
    @SerializedName("minimumOrder")
    private String                  Minimum_order;
    @Expose
    @SerializedName("restaurantName")
    private String                  Restaurant_name;
    @Expose
    @SerializedName("branchTags")
    private String                  branchTags;
    @Expose
    @SerializedName("status")
    private String                  status;
    /**
     * Initialised empty so a response without cuisines still yields a non-null list; a null list
     * passed to setCuisines is parcelled as null and reads back as null.
     */
    @Expose
    @SerializedName("cuisines")
    private ArrayList<String>       cuisines = new ArrayList<String>();
    @Expose
    @SerializedName("deliveryCharges")
    private String deliveryCharges;
    /**
     * discountType and discountAmount have getters but no setters, so they are set only by Gson or
     * by the parcel constructor.
     */
    @Expose
    @SerializedName("discountType")
    private String discountType;
    @Expose
    @SerializedName("discountAmount")
    private String discountAmount;

    /**
     * @return The Description
     */
    public String getDescription()
    {
        return Description;
    }

    /**
     * @param description The Description
     */
    public void setDescription(String description)
    {
        Description = description;
    }

    public RestaurantLists() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: description, id, tags, status,
     * logo, delivery time, banner, minimum order, delivery charges, preparation time, name,
     * cuisines, discount type, discount amount. A Parcel stores no field names, so adding or
     * reordering a read without the matching write shifts every later value into the wrong field.
     */
    protected RestaurantLists(Parcel in) {
        this.Description = in.readString();
        this.RestaurantId = in.readString();
        this.branchTags = in.readString();
        this.status = in.readString();
        this.Restaurant_logo = in.readString();
        this.AverageDeliveryTime = in.readString();
        this.Restaurant_banner = in.readString();
        this.Minimum_order = in.readString();
        this.deliveryCharges = in.readString();
        // Returns null when null was written, since writeParcelable marks a null value.
        this.average_preparation_time = in.readParcelable(Average_preparation_time.class.getClassLoader());
        this.Restaurant_name = in.readString();
        this.cuisines = in.createStringArrayList();
        this.discountType = in.readString();
        this.discountAmount = in.readString();

    }

    /**
     * @return The RestaurantId
     */
    public String getRestaurantId()
    {
        return RestaurantId;
    }

    /**
     * @param restaurantId The RestaurantId
     */
    public void setRestaurantId(String restaurantId)
    {
        RestaurantId = restaurantId;
    }

    /**
     * @return The averageDeliveryTime
     */
    public String getAverageDeliveryTime()
    {
        return AverageDeliveryTime;
    }

    /**
     * @param averageDeliveryTime The averageDeliveryTime
     */
    public void setAverageDeliveryTime(String averageDeliveryTime)
    {
        AverageDeliveryTime = averageDeliveryTime;
    }

    /**
     * @return The average_preparation_time
     */
    public Average_preparation_time getAveragePreparationTime()
    {
        // getAverage_preparation_time returns this same object.
        return average_preparation_time;
    }

    /**
     * @param average_preparation_time The average_preparation_time
     */
    public void setAverage_preparation_time(Average_preparation_time average_preparation_time)
    {
        this.average_preparation_time = average_preparation_time;
    }


    /**
     * getRestaurant_logo returns this same field.
     */
    public String getRestaurantLogo()
    {
        return Restaurant_logo;
    }


    public void setRestaurant_logo(String restaurant_logo)
    {
        Restaurant_logo = restaurant_logo;
    }

    /**
     * @return The restaurant_banner
     */
    public String getRestaurantBanner()
    {
        return Restaurant_banner;
    }

    /**
     * @param restaurant_banner The restaurant_banner
     */

    public void setRestaurantBanner(String restaurant_banner)
    {
        Restaurant_banner = restaurant_banner;
    }


    /**
     * @return The minimum_order
     */
    public String getMinimum_order()
    {
        return Minimum_order;
    }

    /**
     * @param minimum_order The minimum_order
     */

    public void setMinimum_order(String minimum_order)
    {
        Minimum_order = minimum_order;
    }

    /**
     * @return The Restaurant name
     */
    public String getRestaurantName()
    {
        // getRestaurant_name returns this same field.
        return Restaurant_name;
    }

    /**
     * @param restaurant_name The Restaurant_name
     */

    public void setRestaurant_name(String restaurant_name)
    {
        Restaurant_name = restaurant_name;
    }

    /**
     * @return The branchTags
     */
    public String getBranchTags()
    {
        return branchTags;
    }

    /**
     * @param branchTags The branchTags
     */

    public void setBranchTags(String branchTags)
    {
        this.branchTags = branchTags;
    }

    /**
     * @return The status
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @param status The status
     */

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getRestaurant_logo() {
        return Restaurant_logo;
    }

    public Average_preparation_time getAverage_preparation_time() {
        return average_preparation_time;
    }

    public String getRestaurant_name() {
        return Restaurant_name;
    }

    /**
     * Returns the live list, so a caller that adds to it changes this entry and what is later
     * parcelled.
     */
    public ArrayList<String> getCuisines() {
        return cuisines;
    }

    public void setCuisines(ArrayList<String> cuisines) {
        this.cuisines = cuisines;
    }

    public String getDeliveryCharges() {
        return deliveryCharges;
    }

    public void setDeliveryCharges(String deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    /**
     * Omits discountType and discountAmount, so logged output does not show the discount.
     */
    @Override
    public String toString() {
        return "RestaurantLists{" +
                "Description='" + Description + '\'' +
                ", RestaurantId='" + RestaurantId + '\'' +
                ", branchTags='" + branchTags + '\'' +
                ", status='" + status + '\'' +
                ", Restaurant_logo='" + Restaurant_logo + '\'' +
                ", AverageDeliveryTime='" + AverageDeliveryTime + '\'' +
                ", Restaurant_banner='" + Restaurant_banner + '\'' +
                ", Minimum_order='" + Minimum_order + '\'' +
                ", deliveryCharges='" + deliveryCharges + '\'' +
                ", average_preparation_time=" + average_preparation_time +
                ", Restaurant_name='" + Restaurant_name + '\'' +
                ", cuisines=" + cuisines +
                '}';
    }

    /**
     * Parcel readers use this to rebuild entries, including the typed list read by
     * RestaurantListResult.
     */
    public static final Creator<RestaurantLists> CREATOR = new Creator<RestaurantLists>() {
        @Override
        public RestaurantLists createFromParcel(Parcel source) {
            return new RestaurantLists(source);
        }

        @Override
        public RestaurantLists[] newArray(int size) {
            return new RestaurantLists[size];
        }
    };

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountType() {
        return discountType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor: a new field needs a write here and a read
     * there at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Description);
        dest.writeString(this.RestaurantId);
        dest.writeString(this.branchTags);
        dest.writeString(this.status);
        dest.writeString(this.Restaurant_logo);
        dest.writeString(this.AverageDeliveryTime);
        dest.writeString(this.Restaurant_banner);
        dest.writeString(this.Minimum_order);
        dest.writeString(this.deliveryCharges);
        dest.writeParcelable(this.average_preparation_time, flags);
        dest.writeString(this.Restaurant_name);
        // writeStringList records the count first, so an empty list and a null list are told apart
        // on read.
        dest.writeStringList(this.cuisines);
        dest.writeString(this.discountType);
        dest.writeString(this.discountAmount);

    }
}
