/*
 * Holds one clinic's details as fourteen strings plus a list of strings for the Location key,
 * filled by Gson from the JSON keys in the annotations and carried between Android components in a
 * Parcel. The Parcel constructor reads values back in the same order writeToParcel writes them.
 * The list is the eleventh item and uses the list calls, while every other field uses writeValue
 * and readValue. Fees, times and working days stay as the raw strings received, with no parsing.
 */
package com.dalmeza.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClinicModel implements Parcelable {

    @SerializedName("HospitalName")
    @Expose
    private String hospitalName;
    @SerializedName("StartTime")
    @Expose
    private String startTime;
    @SerializedName("EndTime")
    @Expose
    private String endTime;
    @SerializedName("WorkingDays")
    @Expose
    private String workingDays;
    @SerializedName("ConsultationFees")
    @Expose
    private String consultationFees;
    @SerializedName("ClinicName")
    @Expose
    private String clinicName;
    @SerializedName("ClinicTitle")
    @Expose
    private String clinicTitle;
    @SerializedName("ClinicRecordId")
    @Expose
    private String clinicRecordId;
    @SerializedName("ClinicAddress")
    @Expose
    private String clinicAddress;
    @SerializedName("RegistrationNumber")
    @Expose
    private String registrationNumber;
    /**
     * Starts as null and stays null when the JSON has no Location key, since Gson leaves absent
     * fields at their initial value; getLocation() then returns null, not an empty list.
     */
    @SerializedName("Location")
    @Expose
    private List<String> location = null;
    @SerializedName("LandLineNumber")
    @Expose
    private String landLineNumber;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("DoctorSpecialty")
    @Expose
    private String doctorSpecialty;
    @SerializedName("ClinicContactNumber")
    @Expose
    private String clinicContactNumber;

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getWorkingDays() {
        return workingDays;
    }

    public void setWorkingDays(String workingDays) {
        this.workingDays = workingDays;
    }

    public String getConsultationFees() {
        return consultationFees;
    }

    public void setConsultationFees(String consultationFees) {
        this.consultationFees = consultationFees;
    }

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public String getClinicTitle() {
        return clinicTitle;
    }

    public void setClinicTitle(String clinicTitle) {
        this.clinicTitle = clinicTitle;
    }

    public String getClinicRecordId() {
        return clinicRecordId;
    }

    public void setClinicRecordId(String clinicRecordId) {
        this.clinicRecordId = clinicRecordId;
    }

    public String getClinicAddress() {
        return clinicAddress;
    }

    public void setClinicAddress(String clinicAddress) {
        this.clinicAddress = clinicAddress;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the returned list
     * changes this object.
     */
    public List<String> getLocation() {
        return location;
    }

    /**
     * Keeps the caller's list reference; later changes the caller makes to that list show up here.
     */
    public void setLocation(List<String> location) {
        this.location = location;
    }

    public String getLandLineNumber() {
        return landLineNumber;
    }

    public void setLandLineNumber(String landLineNumber) {
        this.landLineNumber = landLineNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getDoctorSpecialty() {
        return doctorSpecialty;
    }

    public void setDoctorSpecialty(String doctorSpecialty) {
        this.doctorSpecialty = doctorSpecialty;
    }

    public String getClinicContactNumber() {
        return clinicContactNumber;
    }

    public void setClinicContactNumber(String clinicContactNumber) {
        this.clinicContactNumber = clinicContactNumber;
    }

    /**
     * Mirrors writeToParcel step for step: ten strings, the list, then four strings; moving any
     * read without moving the matching write hands each later field its neighbour's value.
     */
    protected ClinicModel(Parcel in) {
        // readValue returns the tagged string or null; the class loader matters only for
        // Parcelable or Serializable values.
        hospitalName = (String) in.readValue(String.class.getClassLoader());
        startTime = (String) in.readValue(String.class.getClassLoader());
        endTime = (String) in.readValue(String.class.getClassLoader());
        workingDays = (String) in.readValue(String.class.getClassLoader());
        consultationFees = (String) in.readValue(String.class.getClassLoader());
        clinicName = (String) in.readValue(String.class.getClassLoader());
        clinicTitle = (String) in.readValue(String.class.getClassLoader());
        clinicRecordId = (String) in.readValue(String.class.getClassLoader());
        clinicAddress = (String) in.readValue(String.class.getClassLoader());
        registrationNumber = (String) in.readValue(String.class.getClassLoader());
        // yields null when a null list was written
        location = in.readArrayList(String.class.getClassLoader());
        landLineNumber = (String) in.readValue(String.class.getClassLoader());
        mobileNumber = (String) in.readValue(String.class.getClassLoader());
        doctorSpecialty = (String) in.readValue(String.class.getClassLoader());
        clinicContactNumber = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Needed because the Parcel constructor removes the implicit default one; Gson and plain new
     * ClinicModel() use this.
     */
    public ClinicModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(hospitalName);
        dest.writeValue(startTime);
        dest.writeValue(endTime);
        dest.writeValue(workingDays);
        dest.writeValue(consultationFees);
        dest.writeValue(clinicName);
        dest.writeValue(clinicTitle);
        dest.writeValue(clinicRecordId);
        dest.writeValue(clinicAddress);
        dest.writeValue(registrationNumber);
        // writeList writes the size first, or -1 for a null list, then each element through
        // writeValue; readArrayList reads that back into a new ArrayList, so an empty list comes
        // back empty rather than null.
        dest.writeList(location);
        dest.writeValue(landLineNumber);
        dest.writeValue(mobileNumber);
        dest.writeValue(doctorSpecialty);
        dest.writeValue(clinicContactNumber);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Looked up by reflection under this exact name when a ClinicModel is unparcelled, hence the
     * suppressed unused warning; newArray gives a typed array of nulls.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ClinicModel> CREATOR = new Parcelable.Creator<ClinicModel>() {
        @Override
        public ClinicModel createFromParcel(Parcel in) {
            return new ClinicModel(in);
        }

        @Override
        public ClinicModel[] newArray(int size) {
            return new ClinicModel[size];
        }
    };
}
