/*
 * Holds one restaurant menu with its id, name, rank and sections; Gson parses it and it is
 * parcelled so a restaurant's menus can be passed between screens. rank is the sort key, and
 * sections are nested Parcelables written as a typed list.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One menu of a restaurant, shown as a tab, with its sections; sorted by rank.
 */
public class Menus implements Parcelable {

    @Expose
    @SerializedName("menusId")
    private String menusId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("rank")
    private int rank;

    @Expose
    @SerializedName("sections")
    private ArrayList<Sections> sections = new ArrayList<>();

    public Menus() {
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public ArrayList<Sections> getSections() {
        return sections;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.menusId);
        dest.writeString(this.name);
        dest.writeInt(this.rank);
        // writeTypedList writes each Sections through its own writeToParcel, so the reader must
        // use Sections.CREATOR, as the Parcel constructor does.
        dest.writeTypedList(this.sections);
    }

    protected Menus(Parcel in) {
        this.menusId = in.readString();
        this.name = in.readString();
        this.rank = in.readInt();
        // createTypedArrayList builds a new list; if a null list was written, null comes back
        // instead of an empty list.
        this.sections = in.createTypedArrayList(Sections.CREATOR);
    }

    public static final Creator<Menus> CREATOR = new Creator<Menus>() {
        @Override
        public Menus createFromParcel(Parcel source) {
            return new Menus(source);
        }

        @Override
        public Menus[] newArray(int size) {
            return new Menus[size];
        }
    };
}
