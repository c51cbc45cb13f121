/*
 * Carries one menu item, read from JSON through Gson field annotations and passed between screens
 * as a Parcelable; RestaurantSectionFragment puts one into the Intent for AddToCartActivity.
 * Besides its annotated fields it holds extraNote, itemCount and isItemSelected, which have no
 * annotations and also travel in the parcel. writeToParcel and the Parcel constructor must keep
 * the same field order, which here differs from declaration order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Items implements Parcelable {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("itemsId")
    private String itemsId;
    @Expose
    @SerializedName("rank")
    private int rank;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("quantity")
    private String quantity;
    @Expose
    @SerializedName("itemId")
    private String itemId;
    @Expose
    @SerializedName("itemName")
    private String itemName;

    /**
     * Parcelled as a typed list, so Questions must supply its own CREATOR. It starts empty, and a
     * null list comes back from the parcel as null.
     */
    @Expose
    @SerializedName("questions")
    private ArrayList<Questions> questions = new ArrayList<>();
    private String extraNote = "";
    private String itemCount;
    private boolean isItemSelected = false;

    public String getItemsId() {
        return itemsId;
    }

    public void setItemsId(String itemsId) {
        this.itemsId = itemsId;
    }

    public int getRank() {
        return rank;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Questions> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Questions> questions) {
        this.questions = questions;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getItemCount() {
        return itemCount;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public boolean isItemSelected() {
        return isItemSelected;
    }

    public void setItemSelected(boolean itemSelected) {
        isItemSelected = itemSelected;
    }

    public String getExtraNote() {
        return extraNote;
    }

    public void setExtraNote(String extraNote) {
        this.extraNote = extraNote;
    }

    @Override
    public String toString() {
        return "Items{" +
                "itemsId='" + itemsId + '\'' +
                ", rank='" + rank + '\'' +
                ", price='" + price + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", questions=" + questions +
                ", image='" + image + '\'' +
                ", extraNote='" + extraNote + '\'' +
                ", isItemSelected=" + isItemSelected +
                ", itemCount='" + itemCount + '\'' +
                '}';
    }

    public Items() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order is itemsId, rank, price, description, name, questions, image, quantity,
        // itemId, itemName, extraNote, selection byte, itemCount. The constructor below must read
        // in exactly this order, or every later value shifts into the wrong field.
        parcel.writeString(itemsId);
        parcel.writeInt(rank);
        parcel.writeString(price);
        parcel.writeString(description);
        parcel.writeString(name);
        parcel.writeTypedList(questions);
        parcel.writeString(image);
        parcel.writeString(quantity);
        parcel.writeString(itemId);
        parcel.writeString(itemName);
        parcel.writeString(extraNote);
        // The boolean goes as a single byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (isItemSelected ? 1 : 0));
        parcel.writeString(itemCount);
    }

    protected Items(Parcel in) {
        itemsId = in.readString();
        rank = in.readInt();
        price = in.readString();
        description = in.readString();
        name = in.readString();
        questions = in.createTypedArrayList(Questions.CREATOR);
        image = in.readString();
        quantity = in.readString();
        itemId = in.readString();
        itemName = in.readString();
        extraNote = in.readString();
        // Any nonzero byte reads back as true.
        isItemSelected = in.readByte() != 0;
        itemCount = in.readString();
    }

    /**
     * Parcel and Bundle use this to rebuild Items; createFromParcel delegates to the protected
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator<Items> CREATOR = new Creator<Items>() {
        @Override
        public Items createFromParcel(Parcel in) {
            return new Items(in);
        }

        @Override
        public Items[] newArray(int size) {
            return new Items[size];
        }
    };
}
