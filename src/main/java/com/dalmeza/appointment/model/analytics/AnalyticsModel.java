/*
 * Top-level analytics response: a total appointment count, an untyped appointment list, and three
 * nested summaries for gender, age band and day-wise counts. Gson fills the fields from the JSON
 * keys. For parceling, each field, the nested ones included, goes out through writeValue and comes
 * back through readValue in the same five-step order, so adding or moving a field means changing
 * both methods together.
 */
package com.dalmeza.appointment.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnalyticsModel implements Parcelable
{

    @SerializedName("TotalAppointment")
    @Expose
    private Integer totalAppointment;
    /**
     * Declared as Object, so Gson fills it with whatever the JSON holds there, such as a map, a
     * list, a string, a number or null.
     */
    @SerializedName("AppointmentList")
    @Expose
    private Object appointmentList;
    @SerializedName("GenderRatio")
    @Expose
    private GenderRatio genderRatio;
    @SerializedName("AgeBandRatio")
    @Expose
    private AgeBandRatio ageBandRatio;
    @SerializedName("DayWiseAppointmentRatio")
    @Expose
    private DayWiseAppointmentRatio dayWiseAppointmentRatio;

    public Integer getTotalAppointment() {
        return totalAppointment;
    }

    public void setTotalAppointment(Integer totalAppointment) {
        this.totalAppointment = totalAppointment;
    }

    public Object getAppointmentList() {
        return appointmentList;
    }

    public void setAppointmentList(Object appointmentList) {
        this.appointmentList = appointmentList;
    }

    public GenderRatio getGenderRatio() {
        return genderRatio;
    }

    public void setGenderRatio(GenderRatio genderRatio) {
        this.genderRatio = genderRatio;
    }

    public AgeBandRatio getAgeBandRatio() {
        return ageBandRatio;
    }

    public void setAgeBandRatio(AgeBandRatio ageBandRatio) {
        this.ageBandRatio = ageBandRatio;
    }

    public DayWiseAppointmentRatio getDayWiseAppointmentRatio() {
        return dayWiseAppointmentRatio;
    }

    public void setDayWiseAppointmentRatio(DayWiseAppointmentRatio dayWiseAppointmentRatio) {
        this.dayWiseAppointmentRatio = dayWiseAppointmentRatio;
    }

    public final static Parcelable.Creator<AnalyticsModel> CREATOR = new Creator<AnalyticsModel>() {

        @SuppressWarnings({
                "unchecked"
        })
        public AnalyticsModel createFromParcel(Parcel in) {
            AnalyticsModel instance = new AnalyticsModel();
            instance.totalAppointment = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.appointmentList = in.readValue((Object.class.getClassLoader()));
            // Nested Parcelables written with writeValue are read back with their own class
            // loader, so readValue can find each one's CREATOR by class name.
            instance.genderRatio = ((GenderRatio) in.readValue((GenderRatio.class.getClassLoader())));
            instance.ageBandRatio = ((AgeBandRatio) in.readValue((AgeBandRatio.class.getClassLoader())));
            instance.dayWiseAppointmentRatio = ((DayWiseAppointmentRatio) in.readValue((DayWiseAppointmentRatio.class.getClassLoader())));
            return instance;
        }

        public AnalyticsModel[] newArray(int size) {
            return (new AnalyticsModel[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(totalAppointment);
        // writeValue tags the value with its runtime type and can only marshal types Parcel knows,
        // such as Map, List, String, Double, Boolean or null, which covers what Gson puts in an
        // Object field.
        dest.writeValue(appointmentList);
        dest.writeValue(genderRatio);
        dest.writeValue(ageBandRatio);
        dest.writeValue(dayWiseAppointmentRatio);
    }
}
