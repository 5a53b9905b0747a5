/*
 * Analytics response in which every section is a JSON array: gender rows, age rows, per-day
 * counts, and a total wrapped in a list. Gson builds each list from its key. For parceling,
 * writeToParcel writes the four lists with writeList, and createFromParcel reads them back with
 * readArrayList in the same order, each with the class loader of its element type.
 */
package com.dalmeza.appointment.model.analyticsnew;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnalyticsModelNew implements Parcelable {
    @SerializedName("GenderRatio")
    @Expose
    private List<GenderRatio> genderRatio = null;
    @SerializedName("AgeBandRatio")
    @Expose
    private List<AgeBandRatio> ageBandRatio = null;
    @SerializedName("AppointmentDayWise")
    @Expose
    private List<AppointmentDayWise> appointmentDayWise = null;
    /**
     * Even the total arrives as an array, so callers take it from an element of the list and must
     * first check that the list is non-null and non-empty.
     */
    @SerializedName("TotalAppointment")
    @Expose
    private List<TotalAppointment> totalAppointment = null;

    public List<GenderRatio> getGenderRatio() {
        return genderRatio;
    }

    public void setGenderRatio(List<GenderRatio> genderRatio) {
        this.genderRatio = genderRatio;
    }

    public List<AgeBandRatio> getAgeBandRatio() {
        return ageBandRatio;
    }

    public void setAgeBandRatio(List<AgeBandRatio> ageBandRatio) {
        this.ageBandRatio = ageBandRatio;
    }

    public List<AppointmentDayWise> getAppointmentDayWise() {
        return appointmentDayWise;
    }

    public void setAppointmentDayWise(List<AppointmentDayWise> appointmentDayWise) {
        this.appointmentDayWise = appointmentDayWise;
    }

    public List<TotalAppointment> getTotalAppointment() {
        return totalAppointment;
    }

    public void setTotalAppointment(List<TotalAppointment> totalAppointment) {
        this.totalAppointment = totalAppointment;
    }

    public final static Parcelable.Creator<AnalyticsModelNew> CREATOR = new Creator<AnalyticsModelNew>() {

        @SuppressWarnings({
                "unchecked"
        })
        public AnalyticsModelNew createFromParcel(Parcel in) {
            AnalyticsModelNew instance = new AnalyticsModelNew();
            // Each readArrayList call consumes exactly one list from the Parcel, so the four calls
            // must stay in the writeList order: gender, age band, day-wise, total. A null list
            // written by writeList is read back as null, and the raw ArrayList assignment is what
            // the unchecked suppression covers.
            instance.genderRatio = in.readArrayList((GenderRatio.class.getClassLoader()));
            instance.ageBandRatio = in.readArrayList((AgeBandRatio.class.getClassLoader()));
            instance.appointmentDayWise = in.readArrayList((AppointmentDayWise.class.getClassLoader()));
            instance.totalAppointment = in.readArrayList((TotalAppointment.class.getClassLoader()));
            return instance;
        }

        public AnalyticsModelNew[] newArray(int size) {
            return (new AnalyticsModelNew[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(genderRatio);
        dest.writeList(ageBandRatio);
        dest.writeList(appointmentDayWise);
        dest.writeList(totalAppointment);
    }
}
