/*
 * Holds one age band of an analytics response: a count plus lower and upper limits. Gson fills it
 * from the JSON keys named in @SerializedName, and it moves between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must handle the three fields in the same
 * order (count, lowerLimit, upperLimit), because a Parcel is read back by position, not by name.
 */
package com.dalmeza.appointment.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AgeBandList implements Parcelable {
    /**
     * Boxed Integer rather than int, so a key missing from the JSON stays null instead of 0;
     * writeValue and readValue carry that null through the Parcel.
     */
    @SerializedName("Count")
    @Expose
    private Integer count;
    @SerializedName("LowerLimit")
    @Expose
    private Integer lowerLimit;
    @SerializedName("UpperLimit")
    @Expose
    private Integer upperLimit;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(Integer lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public Integer getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(Integer upperLimit) {
        this.upperLimit = upperLimit;
    }

    public final static Parcelable.Creator<AgeBandList> CREATOR = new Creator<AgeBandList>() {

        @SuppressWarnings({
                "unchecked"
        })
        public AgeBandList createFromParcel(Parcel in) {
            // Fields are set directly on a fresh instance, and the no-argument constructor leaves
            // them null until they are read.
            AgeBandList instance = new AgeBandList();
            instance.count = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.lowerLimit = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.upperLimit = ((Integer) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        public AgeBandList[] newArray(int size) {
            return (new AgeBandList[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(count);
        dest.writeValue(lowerLimit);
        dest.writeValue(upperLimit);
    }
}
