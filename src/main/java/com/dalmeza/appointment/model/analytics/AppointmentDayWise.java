/*
 * Holds one day's appointment count: the day as the raw JSON string and the count as a boxed
 * Integer. It parcels them as two tagged values, date then count, and createFromParcel reads them
 * in that same order.
 */
package com.dalmeza.appointment.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentDayWise implements Parcelable {

    /**
     * Kept as the string sent in the JSON; nothing here parses it or checks its format.
     */
    @SerializedName("Date")
    @Expose
    private String date;
    @SerializedName("Count")
    @Expose
    private Integer count;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public final static Parcelable.Creator<AppointmentDayWise> CREATOR = new Creator<AppointmentDayWise>() {

        @SuppressWarnings({
                "unchecked"
        })
        public AppointmentDayWise createFromParcel(Parcel in) {
            AppointmentDayWise instance = new AppointmentDayWise();
            // Order must mirror writeToParcel: date first, then count. Swapping one side would
            // cast a String to Integer and throw.
            instance.date = ((String) in.readValue((String.class.getClassLoader())));
            instance.count = ((Integer) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        public AppointmentDayWise[] newArray(int size) {
            return (new AppointmentDayWise[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(date);
        dest.writeValue(count);
    }
}
