/*
 * Holds one earlier order as parsed from JSON and passes it between Android components inside a
 * Parcel. Gson fills each annotated field from the key named in its @SerializedName, including the
 * nested OrderItems and Fees lists, and the getters and setters read and change those fields
 * afterwards. writeToParcel and the Parcel constructor must visit the fourteen fields in the same
 * order, because a Parcel stores values by position and not by name. CREATOR is what the framework
 * calls to rebuild an instance from that stream.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PastOrder implements Parcelable {

    /**
     * orderId and statusDisplay have getters but no setters, so code outside this class can only
     * read them; they are filled by Gson or by the Parcel constructor.
     */
    @SerializedName(value = "orderId")
    @Expose
    private String orderId;

    @SerializedName(value = "total")
    @Expose
    private String total;

    @SerializedName(value = "itemName")
    @Expose
    private String itemName;

    @SerializedName(value = "brachName")
    @Expose
    private String brachName;

    @SerializedName(value = "statusDisplay")
    @Expose
    private String statusDisplay;


    @SerializedName(value = "brachId")
    @Expose
    private String brachId;

    /**
     * The Java name differs from the JSON key "items". The list starts empty, so a response that
     * has no items key leaves an empty list here rather than null.
     */
    @SerializedName(value = "items")
    @Expose
    private ArrayList<OrderItems> orderItemses = new ArrayList<>();

    @SerializedName(value = "orderDate")
    @Expose
    private String orderDate;

    @SerializedName(value = "image")
    @Expose
    private String image;

    /**
     * quantity, total and sub_total are kept as the strings received, so any arithmetic on them
     * needs the caller to parse them and to handle null when a key was absent.
     */
    @SerializedName(value = "quantity")
    @Expose
    private String quantity;

    @SerializedName(value = "sub_total")
    @Expose
    private String sub_total;

    @SerializedName(value = "status")
    @Expose
    private String status;

    @SerializedName(value = "openingTime")
    @Expose
    private String openingTime;

    @SerializedName(value = "fees")
    @Expose
    private ArrayList<Fees> fees = new ArrayList<>();

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getBrachName() {
        return brachName;
    }

    public void setBrachName(String brachName) {
        this.brachName = brachName;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public String getBrachId() {
        return brachId;
    }

    public void setBrachId(String brachId) {
        this.brachId = brachId;
    }

    /**
     * Returns the live list rather than a copy, so a caller that adds or removes entries changes
     * this order directly.
     */
    public ArrayList<OrderItems> getOrderItemses() {
        return orderItemses;
    }

    public void setOrderItemses(ArrayList<OrderItems> orderItemses) {
        this.orderItemses = orderItemses;
    }

    public String getSub_total() {
        return sub_total;
    }

    public void setSub_total(String sub_total) {
        this.sub_total = sub_total;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Fees> getFees() {
        return fees;
    }

    public void setFees(ArrayList<Fees> fees) {
        this.fees = fees;
    }

    /**
     * Nested OrderItems and Fees entries appear through their own toString output.
     */
    @Override
    public String toString() {
        return "PastOrder{" +
                "total='" + total + '\'' +
                ", itemName='" + itemName + '\'' +
                ", brachName='" + brachName + '\'' +
                ", brachId='" + brachId + '\'' +
                ", orderItemses=" + orderItemses +
                ", orderDate='" + orderDate + '\'' +
                ", image='" + image + '\'' +
                ", quantity='" + quantity + '\'' +
                ", sub_total='" + sub_total + '\'' +
                ", status='" + status + '\'' +
                ", openingTime='" + openingTime + '\'' +
                ", fees=" + fees +
                '}';
    }

    /**
     * Gson uses this public no-arg constructor, so the field initializers run and both lists start
     * empty before parsing.
     */
    public PastOrder() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later value lands in the wrong field.
     */
    protected PastOrder(Parcel in) {
        orderId = in.readString();
        total = in.readString();
        itemName = in.readString();
        brachName = in.readString();
        statusDisplay = in.readString();
        brachId = in.readString();
        // Relies on OrderItems.CREATOR. A null list, which writeTypedList records as length -1,
        // comes back as null and not as an empty list.
        orderItemses = in.createTypedArrayList(OrderItems.CREATOR);
        orderDate = in.readString();
        image = in.readString();
        quantity = in.readString();
        sub_total = in.readString();
        status = in.readString();
        openingTime = in.readString();
        fees = in.createTypedArrayList(Fees.CREATOR);
    }

    /**
     * The framework finds this by the exact name CREATOR. newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<PastOrder> CREATOR = new Creator<PastOrder>() {
        @Override
        public PastOrder createFromParcel(Parcel in) {
            return new PastOrder(in);
        }

        @Override
        public PastOrder[] newArray(int size) {
            return new PastOrder[size];
        }
    };

    public String getOrderId() {
        return orderId;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    /**
     * Returning 0 declares that the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings are allowed, because writeString records a null and readString returns it as
     * null. The flags are not used for the two nested typed lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(total);
        dest.writeString(itemName);
        dest.writeString(brachName);
        dest.writeString(statusDisplay);
        dest.writeString(brachId);
        dest.writeTypedList(orderItemses);
        dest.writeString(orderDate);
        dest.writeString(image);
        dest.writeString(quantity);
        dest.writeString(sub_total);
        dest.writeString(status);
        dest.writeString(openingTime);
        dest.writeTypedList(fees);
    }
}
