/*
 * Wraps the JSON array under the key AgeBandList as a list of AgeBandList entries, and parcels it
 * as one list.
 */
package com.dalmeza.appointment.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AgeBandRatio implements Parcelable {

    @SerializedName("AgeBandList")
    @Expose
    private List<AgeBandList> ageBandList = null;

    public List<AgeBandList> getAgeBandList() {
        return ageBandList;
    }

    public void setAgeBandList(List<AgeBandList> ageBandList) {
        this.ageBandList = ageBandList;
    }

    public final static Parcelable.Creator<AgeBandRatio> CREATOR = new Creator<AgeBandRatio>() {

        @SuppressWarnings({
                "unchecked"
        })
        public AgeBandRatio createFromParcel(Parcel in) {
            AgeBandRatio instance = new AgeBandRatio();
            // readArrayList rebuilds an ArrayList, using the AgeBandList class loader to recreate
            // each Parcelable element. The raw list is assigned to the typed field, which is why
            // unchecked warnings are suppressed. A null list written by writeList comes back as
            // null.
            instance.ageBandList = in.readArrayList((AgeBandList.class.getClassLoader()));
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
        dest.writeList(ageBandList);
    }
}
