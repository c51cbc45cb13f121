/*
 * Holds a restaurant's details, including opening and schedule data, preparation and delivery
 * times, charges, menus, minimum order and branding, as parsed from JSON and moved between
 * components in a Parcel. Three nested objects travel through writeParcelable and readParcelable,
 * the menus list goes through a typed list using Menus.CREATOR, and every other field is a string.
 * The Parcel constructor and writeToParcel must walk all fifteen fields in the same order.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RestaurantDetail implements Parcelable {

    @Expose
    @SerializedName(value = "openingTime")
    private OpeningTime openingTime;

    /**
     * The getter is named getAveragePreparationTime and there is no setter, so after construction
     * this value only changes from inside the class.
     */
    @Expose
    @SerializedName(value = "average_preparation_time")
    private Average_preparation_time average_preparation_time;

    /**
     * delivery_charges and deliveryCharges are separate fields bound to separate JSON keys. Each
     * is filled only from its own key, and both are written to the Parcel.
     */
    @Expose
    @SerializedName(value = "delivery_charges")
    private String delivery_charges;

    @Expose
    @SerializedName(value = "deliveryCharges")
    private String deliveryCharges;

    /**
     * The class has no no-arg constructor, so when Gson builds it this initializer does not run,
     * and a response without a menus key leaves null here.
     */
    @Expose
    @SerializedName(value = "menus")
    private ArrayList<Menus> menus = new ArrayList<>();

    @Expose
    @SerializedName(value = "averageDeliveryTime")
    private String averageDeliveryTime;

    @Expose
    @SerializedName(value = "schedule")
    private Schedule schedule;

    @Expose
    @SerializedName(value = "minimumOrder")
    private String minimumOrder;

    @Expose
    @SerializedName(value = "branchTags")
    private String branchTags;

    @Expose
    @SerializedName(value = "description")
    private String description;

    @Expose
    @SerializedName(value = "restaurantLogo")
    private String restaurantLogo;

    @Expose
    @SerializedName(value = "restaurantName")
    private String restaurantName;

    @Expose
    @SerializedName(value = "restaurantId")
    private String restaurantId;

    @Expose
    @SerializedName(value = "restaurantBanner")
    private String restaurantBanner;

    @Expose
    @SerializedName(value = "status")
    private String status;

    public String getDeliveryCharges() {
        return deliveryCharges;
    }

    public void setDeliveryCharges(String deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    /**
     * The only constructor, and it reads in exactly the order writeToParcel writes. A field added
     * to only one of the two methods misaligns every value after it.
     */
    protected RestaurantDetail(Parcel in) {
        // Each nested object comes back null if null was written. The class loader is how the
        // framework finds that type's CREATOR.
        openingTime = in.readParcelable(OpeningTime.class.getClassLoader());
        average_preparation_time = in.readParcelable(Average_preparation_time.class.getClassLoader());
        delivery_charges = in.readString();
        deliveryCharges = in.readString();
        // Uses Menus.CREATOR for each element. A list written as null is restored as null.
        menus = in.createTypedArrayList(Menus.CREATOR);
        averageDeliveryTime = in.readString();
        schedule = in.readParcelable(Schedule.class.getClassLoader());
        minimumOrder = in.readString();
        branchTags = in.readString();
        description = in.readString();
        restaurantLogo = in.readString();
        restaurantName = in.readString();
        restaurantId = in.readString();
        restaurantBanner = in.readString();
        status = in.readString();
    }

    public String getBranchTags() {
        return branchTags;
    }

    public void setBranchTags(String branchTags) {
        this.branchTags = branchTags;
    }

    public Average_preparation_time getAveragePreparationTime() {
        return average_preparation_time;
    }

    public String getDelivery_charges() {
        return delivery_charges;
    }

    public void setDelivery_charges(String delivery_charges) {
        this.delivery_charges = delivery_charges;
    }

    public ArrayList<Menus> getMenus() {
        return menus;
    }

    public void setMenus(ArrayList<Menus> menus) {
        this.menus = menus;
    }

    public String getAverageDeliveryTime() {
        return averageDeliveryTime;
    }

    public void setAverageDeliveryTime(String averageDeliveryTime) {
        this.averageDeliveryTime = averageDeliveryTime;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public String getMinimumOrder() {
        return minimumOrder;
    }

    public void setMinimumOrder(String minimumOrder) {
        this.minimumOrder = minimumOrder;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRestaurantLogo() {
        return restaurantLogo;
    }

    public void setRestaurantLogo(String restaurantLogo) {
        this.restaurantLogo = restaurantLogo;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantBanner() {
        return restaurantBanner;
    }

    public void setRestaurantBanner(String restaurantBanner) {
        this.restaurantBanner = restaurantBanner;
    }

    public OpeningTime getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(OpeningTime openingTime) {
        this.openingTime = openingTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The framework locates this through the field name CREATOR. newArray only allocates an array
     * of nulls of the given size.
     */
    public static final Creator<RestaurantDetail> CREATOR = new Creator<RestaurantDetail>() {
        @Override
        public RestaurantDetail createFromParcel(Parcel in) {
            return new RestaurantDetail(in);
        }

        @Override
        public RestaurantDetail[] newArray(int size) {
            return new RestaurantDetail[size];
        }
    };

    /**
     * 0 declares that no file descriptors are part of the parcelled data.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The caller's flags are passed to each of the three nested parcelables. Null strings and null
     * nested objects are written so that they read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(openingTime, flags);
        dest.writeParcelable(average_preparation_time, flags);
        dest.writeString(delivery_charges);
        dest.writeString(deliveryCharges);
        dest.writeTypedList(menus);
        dest.writeString(averageDeliveryTime);
        dest.writeParcelable(schedule, flags);
        dest.writeString(minimumOrder);
        dest.writeString(branchTags);
        dest.writeString(description);
        dest.writeString(restaurantLogo);
        dest.writeString(restaurantName);
        dest.writeString(restaurantId);
        dest.writeString(restaurantBanner);
        dest.writeString(status);
    }
}
