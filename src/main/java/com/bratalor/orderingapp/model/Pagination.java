/*
 * Holds the paging block of a list answer, with all four numbers as strings, and can be parcelled.
 * Only totalPage and nextPage have getters; currentPage and previousPage are still parsed and
 * carried through the parcel.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Page numbers of a paged list, all as strings; an empty nextPage means the last page.
 */
public class Pagination implements Parcelable {

    @Expose
    @SerializedName("totalPage")
    private String totalPage;

    @Expose
    @SerializedName("currentPage")
    private String currentPage;

    @Expose
    @SerializedName("nextPage")
    private String nextPage;

    @Expose
    @SerializedName("previousPage")
    private String previousPage;

    public Pagination() {
    }

    public String getTotalPage() {
        return totalPage;
    }

    /**
     * The class note says an empty string marks the last page, so test for empty as well as null
     * before requesting more; for example, nextPage "3" means page 3 can be requested.
     */
    public String getNextPage() {
        return nextPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.totalPage);
        dest.writeString(this.currentPage);
        dest.writeString(this.nextPage);
        dest.writeString(this.previousPage);
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them: totalPage, currentPage,
     * nextPage, previousPage.
     */
    protected Pagination(Parcel in) {
        this.totalPage = in.readString();
        this.currentPage = in.readString();
        this.nextPage = in.readString();
        this.previousPage = in.readString();
    }

    public static final Creator<Pagination> CREATOR = new Creator<Pagination>() {
        @Override
        public Pagination createFromParcel(Parcel source) {
            return new Pagination(source);
        }

        @Override
        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };
}
