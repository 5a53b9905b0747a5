/*
 * Holds a single Total count from the JSON and parcels it as one tagged value; AnalyticsModelNew
 * keeps these in a list.
 */
package com.dalmeza.appointment.model.analyticsnew;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TotalAppointment implements Parcelable {

    /**
     * Boxed Integer, so a missing Total stays null through Gson and through the Parcel round trip;
     * unboxing it without a null check throws NullPointerException.
     */
    @SerializedName("Total")
    @Expose
    private Integer total;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public final static Parcelable.Creator<TotalAppointment> CREATOR = new Creator<TotalAppointment>() {

        @SuppressWarnings({
                "unchecked"
        })
        public TotalAppointment createFromParcel(Parcel in) {
            TotalAppointment instance = new TotalAppointment();
            instance.total = ((Integer) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        public TotalAppointment[] newArray(int size) {
            return (new TotalAppointment[size]);
        }

    };

    @Override
    public int describeContents() {
        // Zero because nothing written holds a file descriptor.
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(total);
    }
}
