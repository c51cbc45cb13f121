/*
 * Holds one answer choice, read by Gson under the annotated names and passed between components as
 * a Parcelable. isAnsSelected has no annotations, starts false and changes through setAnsSelected.
 * It travels in the parcel as the last value. The Parcel constructor reads fields in the order
 * writeToParcel writes them: rank, title, price, answersId, printer_tag, quantity, then the
 * selection byte.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Answers implements Parcelable {
    /**
     * rank is the only numeric field; price and quantity are held as strings.
     */
    @Expose

    @SerializedName("rank")
    private int rank;
    @Expose

    @SerializedName("title")
    private String title;
    @Expose

    @SerializedName("price")
    private String price;
    @Expose

    @SerializedName("answersId")
    private String answersId;
    @Expose

    @SerializedName("printer_tag")
    private String printer_tag;
    @Expose

    @SerializedName("quantity")
    private String quantity;
    private boolean isAnsSelected = false;

    protected Answers(Parcel in) {
        rank = in.readInt();
        title = in.readString();
        price = in.readString();
        answersId = in.readString();
        printer_tag = in.readString();
        quantity = in.readString();
        // Any nonzero byte reads back as selected; writeToParcel writes 1 or 0.
        isAnsSelected = in.readByte() != 0;
    }

    public static final Creator<Answers> CREATOR = new Creator<Answers>() {
        @Override
        public Answers createFromParcel(Parcel in) {
            return new Answers(in);
        }

        @Override
        public Answers[] newArray(int size) {
            return new Answers[size];
        }
    };

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAnswersId() {
        return answersId;
    }

    public void setAnswersId(String answersId) {
        this.answersId = answersId;
    }

    public String getPrinter_tag() {
        return printer_tag;
    }

    public void setPrinter_tag(String printer_tag) {
        this.printer_tag = printer_tag;
    }

    public boolean isAnsSelected() {
        return isAnsSelected;
    }

    public void setAnsSelected(boolean isAnsSelected) {
        this.isAnsSelected = isAnsSelected;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "Answers{" +
                "rank='" + rank + '\'' +
                ", title='" + title + '\'' +
                ", price='" + price + '\'' +
                ", answersId='" + answersId + '\'' +
                ", printer_tag='" + printer_tag + '\'' +
                ", quantity='" + quantity + '\'' +
                ", isAnsSelected=" + isAnsSelected +
                '}';
    }

    public Answers() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor field for field. A new field has to go at the same
        // spot in both, or the values after it land in the wrong fields.
        dest.writeInt(rank);
        dest.writeString(title);
        dest.writeString(price);
        dest.writeString(answersId);
        dest.writeString(printer_tag);
        dest.writeString(quantity);
        dest.writeByte((byte) (isAnsSelected ? 1 : 0));
    }
}
