/*
 * Describes one named section with its items, mapped from JSON by Gson, and hands those items to
 * the expandable list as children through ChildItemsProvider. A section can also be built directly
 * from items, a name and an index. Sorting uses that index alone, in descending order.
 * writeToParcel and the Parcel constructor carry every field in one shared order, including the
 * two fields that have no JSON annotations.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratalor.orderingapp.customcomponent.expandable.ChildItemsProvider;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for SECTION.
 */
public class Sections implements Parcelable, ChildItemsProvider<Items>, Comparable<Sections>
{
    @Expose
    @SerializedName("sectionsId")
    private String                    sectionsId;
    @Expose
    @SerializedName("rank")
    private int                       rank;
    @Expose
    @SerializedName("description")
    private String                    description;
    @Expose
    @SerializedName("name")
    private String                    name;
    @Expose
    @SerializedName("items")
    private ArrayList<Items> items    = new ArrayList<Items>();
    private String sectionText;
    private int index;

    /**
     * @return The name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name The name
     */

    public void setName(String name)
    {
        this.name = name;
    }

    public Sections() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, with each item rebuilt through
     * Items.CREATOR.
     */
    protected Sections(Parcel in) {

        this.sectionsId = in.readString();
        this.rank = in.readInt();
        this.items = in.createTypedArrayList(Items.CREATOR);
        this.description = in.readString();
        this.name = in.readString();
        this.sectionText = in.readString();
        this.index = in.readInt();
    }

    /**
     * Leaves sectionsId, description and sectionText null and rank at zero; the given list is
     * stored as passed.
     */
    public Sections(ArrayList<Items> items, String name, int index) {
        this.items = items;
        this.name = name;
        this.index = index;
    }

    public static final Creator<Sections> CREATOR = new Creator<Sections>()
    {
        @Override
        public Sections createFromParcel(Parcel source)
        {
            return new Sections(source);

        }

        @Override
        public Sections[] newArray(int size)
        {
            return new Sections[size];
        }
    };

    /**
     * @return The sectionsId
     */
    public String getSectionsId()
    {
        return sectionsId;
    }

    /**
     * @param sectionsId The sections_id
     */
    public void setSectionsId(String sectionsId)
    {
        this.sectionsId = sectionsId;
    }

    /**
     * @return The rank
     */
    public int getRank()
    {
        return rank;
    }

    /**
     * @return The items
     */
    public ArrayList<Items> getItems()
    {
        return items;
    }

    /**
     * @param items The items
     */

    public void setItems(ArrayList<Items> items)
    {
        this.items = items;
    }

    /**
     * @return The description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description The description
     */

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [sectionsId = " + sectionsId + ", rank = " + rank + ", items = " + items + ", description = " + description + ", name = " + name + "]";
    }


    /**
     * Returns the same list as getItems, so the expandable list sees any later change to it.
     */
    @Override
    public List<Items> getChildItems() {
        return items;
    }

    /**
     * Orders sections by index from high to low: comparing index 5 with index 2 returns -1, so a
     * sort places the section with index 5 first, and equal indexes return 0. rank plays no part.
     */
    @Override
    public int compareTo(Sections sections) {
        if(this.index > sections.index)
        {
            return -1;
        }
        return this.index == sections.index ? 0 : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sectionsId);
        dest.writeInt(this.rank);
        dest.writeTypedList(this.items);
        dest.writeString(this.description);
        dest.writeString(this.name);
        dest.writeString(this.sectionText);
        dest.writeInt(this.index);
    }
}
