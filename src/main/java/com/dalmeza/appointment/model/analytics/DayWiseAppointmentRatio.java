/*
 * Wraps the JSON array under AppointmentDayWise as a list of per-day counts, and parcels it with
 * writeList and readArrayList.
 */
package com.dalmeza.appointment.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DayWiseAppointmentRatio implements Parcelable {

    @SerializedName("AppointmentDayWise")
    @Expose
    private List<AppointmentDayWise> appointmentDayWise = null;

    public List<AppointmentDayWise> getAppointmentDayWise() {
        return appointmentDayWise;
    }

    public void setAppointmentDayWise(List<AppointmentDayWise> appointmentDayWise) {
        this.appointmentDayWise = appointmentDayWise;
    }

    public final static Parcelable.Creator<DayWiseAppointmentRatio> CREATOR = new Creator<DayWiseAppointmentRatio>() {

        @SuppressWarnings({
                "unchecked"
        })
        public DayWiseAppointmentRatio createFromParcel(Parcel in) {
            DayWiseAppointmentRatio instance = new DayWiseAppointmentRatio();
            // The AppointmentDayWise class loader lets each Parcelable element be recreated, and
            // elements come back in the order they were written.
            instance.appointmentDayWise = in.readArrayList((AppointmentDayWise.class.getClassLoader()));
            return instance;
        }

        public DayWiseAppointmentRatio[] newArray(int size) {
            return (new DayWiseAppointmentRatio[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(appointmentDayWise);
    }
}
