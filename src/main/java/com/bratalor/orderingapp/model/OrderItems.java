/*
 * Holds one line of a placed order: item id and name, quantity, unit price, line total and the
 * chosen questions with their answers. All amounts stay as the strings sent, so any arithmetic on
 * them has to parse them first. The object can be parcelled, with Questions nested through their
 * CREATOR, so an order's lines can move between screens.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An item line of a placed order, with its chosen questions and answers.
 */
public class OrderItems implements Parcelable {

    @Expose
    @SerializedName("itemId")
    private String itemId;

    @Expose
    @SerializedName("itemName")
    private String itemName;

    /**
     * quantity, price and itemTotal are separate strings; nothing here checks that itemTotal
     * equals quantity times price.
     */
    @Expose
    @SerializedName("quantity")
    private String quantity;

    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("itemTotal")
    private String itemTotal;

    /**
     * Starts empty, so an item with no questions still gives a list to iterate.
     */
    @Expose
    @SerializedName("questions")
    private ArrayList<Questions> questions = new ArrayList<>();

    public OrderItems() {
    }

    public String getItemName() {
        return itemName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getItemTotal() {
        return itemTotal;
    }

    public ArrayList<Questions> getQuestions() {
        return questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here, itemId, itemName, quantity, price, itemTotal and then questions, must match
     * the Parcel constructor exactly, or each string shifts into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemId);
        dest.writeString(this.itemName);
        dest.writeString(this.quantity);
        dest.writeString(this.price);
        dest.writeString(this.itemTotal);
        dest.writeTypedList(this.questions);
    }

    protected OrderItems(Parcel in) {
        this.itemId = in.readString();
        this.itemName = in.readString();
        this.quantity = in.readString();
        this.price = in.readString();
        this.itemTotal = in.readString();
        // Questions.CREATOR must match the writeTypedList above; a null list that was written
        // comes back as null.
        this.questions = in.createTypedArrayList(Questions.CREATOR);
    }

    public static final Creator<OrderItems> CREATOR = new Creator<OrderItems>() {
        @Override
        public OrderItems createFromParcel(Parcel source) {
            return new OrderItems(source);
        }

        @Override
        public OrderItems[] newArray(int size) {
            return new OrderItems[size];
        }
    };
}
