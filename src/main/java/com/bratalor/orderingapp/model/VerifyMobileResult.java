/*
 * Holds the outcome of a mobile verification response: success and error parts plus lists of Areas
 * and Cities. The two setters for those lists each append one element instead of replacing the
 * list. Only the two lists are written to and read from the parcel, areas first and then cites.
 * success and error therefore come back null after a round trip.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Model class for Verify mobile.
 */
public class VerifyMobileResult implements Parcelable
{

    private InnerSuccess success;
    private InnerError    error;
    /**
     * Both lists start empty so setAreas and setCites can append without a null check, and
     * getAreas and getCites return these same list objects.
     */
    private ArrayList<Areas>   areas = new ArrayList<Areas>();
    private ArrayList<Cities>  cites = new ArrayList<Cities>();

    /**
     * @return The success
     */
    public InnerSuccess getSuccess()
    {
        return success;
    }

    /**
     * @param success The success
     */
    public void setSuccess(InnerSuccess success)
    {
        this.success = success;
    }

    /**
     * @return The error
     */
    public InnerError getError()
    {
        return error;
    }

    /**
     * @param error The error
     */
    public void setError(InnerError error)
    {
        this.error = error;
    }

    /**
     * @return The areas
     */
    public ArrayList<Areas> getAreas()
    {
        return areas;
    }

    /**
     * @param areas The areas
     */
    public void setAreas(Areas areas)
    {
        // Adds the given area at the end, so calling this twice yields two entries; a null
        // argument is added as a null element.
        this.areas.add(areas);
    }

    /**
     * @return The cites
     */
    public ArrayList<Cities> getCites()
    {
        return cites;
    }

    /**
     * @param cites The cites
     */
    public void setCites(Cities cites)
    {
        this.cites.add(cites);
    }

    @Override public int describeContents()
    {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(this.areas);
        dest.writeTypedList(this.cites);
    }

    public VerifyMobileResult()
    {
    }

    protected VerifyMobileResult(Parcel in)
    {
        this.areas = in.createTypedArrayList(Areas.CREATOR);
        this.cites = in.createTypedArrayList(Cities.CREATOR);
    }

    public static final Creator<VerifyMobileResult> CREATOR = new Creator<VerifyMobileResult>()
    {
        @Override public VerifyMobileResult createFromParcel(Parcel source)
        {
            return new VerifyMobileResult(source);
        }

        @Override public VerifyMobileResult[] newArray(int size)
        {
            return new VerifyMobileResult[size];
        }
    };
}
