/*
 * Holds one row of an age breakdown: an age label taken as a string from the JSON key Age, and a
 * Total count. It parcels the two as tagged values, age then total, matching the read order in
 * createFromParcel.
 */
package com.dalmeza.appointment.model.analyticsnew;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AgeBandRatio implements Parcelable {

    /**
     * A String, not a number or a range, so any label the server sends is kept as it is.
     */
    @SerializedName("Age")
    @Expose
    private String age;
    @SerializedName("Total")
    @Expose
    private Integer total;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public final static Parcelable.Creator<AgeBandRatio> CREATOR = new Creator<AgeBandRatio>() {

        @SuppressWarnings({
                "unchecked"
        })
        public AgeBandRatio createFromParcel(Parcel in) {
            AgeBandRatio instance = new AgeBandRatio();
            instance.age = ((String) in.readValue((String.class.getClassLoader())));
            // readValue returns null for a null written by writeValue, so a missing total survives
            // the round trip as null.
            instance.total = ((Integer) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        public AgeBandRatio[] newArray(int size) {
            return (new AgeBandRatio[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(age);
        dest.writeValue(total);
    }
}
