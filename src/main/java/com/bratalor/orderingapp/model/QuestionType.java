/*
 * Holds the rules for one question as sent by the server: min, max, max_repeat, is_required and
 * type, all as strings, plus an isRequiredComplete flag that exists only in memory. Gson fills the
 * five annotated fields, and writeToParcel and the Parcel constructor copy those same five through
 * a Parcel in one fixed order.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionType implements Parcelable {

    /**
     * The numeric limits min, max and max_repeat stay strings, so callers must parse them and must
     * cope with null when a key is missing.
     */
    @SerializedName(value = "min")
    @Expose
    private String min;

    @SerializedName(value = "is_required")
    @Expose
    private String is_required;


    @SerializedName(value = "max")
    @Expose
    private String max;

    @SerializedName(value = "max_repeat")
    @Expose
    private String max_repeat;

    @SerializedName(value = "type")
    @Expose
    private String type;

    private boolean isRequiredComplete = false;

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getIs_required() {
        return is_required;
    }

    public void setIs_required(String is_required) {
        this.is_required = is_required;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMax_repeat() {
        return max_repeat;
    }

    public void setMax_repeat(String max_repeat) {
        this.max_repeat = max_repeat;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequiredComplete() {
        return isRequiredComplete;
    }

    public void setRequiredComplete(boolean requiredComplete) {
        isRequiredComplete = requiredComplete;
    }

    @Override
    public String toString() {
        return "QuestionType{" +
                "min='" + min + '\'' +
                ", is_required='" + is_required + '\'' +
                ", max='" + max + '\'' +
                ", max_repeat='" + max_repeat + '\'' +
                ", type='" + type + '\'' +
                ", isRequiredComplete=" + isRequiredComplete +
                '}';
    }

    public QuestionType() {
    }

    /**
     * Must read in the same order that writeToParcel writes: min, is_required, max, max_repeat,
     * then type.
     */
    protected QuestionType(Parcel in) {
        min = in.readString();
        is_required = in.readString();
        max = in.readString();
        max_repeat = in.readString();
        type = in.readString();
    }

    /**
     * The framework reaches this when Questions calls readParcelable with QuestionType's class
     * loader.
     */
    public static final Creator<QuestionType> CREATOR = new Creator<QuestionType>() {
        @Override
        public QuestionType createFromParcel(Parcel in) {
            return new QuestionType(in);
        }

        @Override
        public QuestionType[] newArray(int size) {
            return new QuestionType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(min);
        dest.writeString(is_required);
        dest.writeString(max);
        dest.writeString(max_repeat);
        dest.writeString(type);
    }
}
