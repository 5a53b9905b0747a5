/*
 * Holds one day's appointment count within AnalyticsModelNew: a boxed Integer count and the day as
 * the raw JSON string. It parcels count first, then date, and createFromParcel reads them in that
 * order.
 */
package com.dalmeza.appointment.model.analyticsnew;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentDayWise implements Parcelable {

    @SerializedName("Count")
    @Expose
    private Integer count;
    /**
     * Stored exactly as the JSON string; nothing here parses it or checks its format.
     */
    @SerializedName("Date")
    @Expose
    private String date;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public final static Parcelable.Creator<AppointmentDayWise> CREATOR = new Creator<AppointmentDayWise>() {

        @SuppressWarnings({
                "unchecked"
        })
        public AppointmentDayWise createFromParcel(Parcel in) {
            AppointmentDayWise instance = new AppointmentDayWise();
            // Reading date before count would put the String where an Integer is cast and throw a
            // ClassCastException, so this order must match writeToParcel.
            instance.count = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.date = ((String) in.readValue((String.class.getClassLoader())));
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
        dest.writeValue(count);
        dest.writeValue(date);
    }
}
