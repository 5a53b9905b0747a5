/*
 * Holds one appointment as sixteen string fields that Gson fills from the JSON keys named in the
 * annotations and that Android can carry between components in a Parcel. Values enter through
 * Gson, which sets the fields by reflection, or through the setters, and leave through the getters
 * or writeToParcel. CREATOR rebuilds a copy by calling the Parcel constructor, which reads the
 * values back one by one in the order writeToParcel wrote them, so the two sequences must stay in
 * step. No field is parsed or checked, so dates, ids and status all stay as the raw strings
 * received.
 */
package com.dalmeza.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointList implements Parcelable {

    @SerializedName("AppointmentId")
    @Expose
    private String appointmentId;
    @SerializedName("AppointmentIdDEM")
    @Expose
    private String appointmentIdDEM;
    /**
     * Start and end times are kept as the raw text from JSON; nothing here parses or compares
     * them, so their format and whether start precedes end are whatever the sender supplied.
     */
    @SerializedName("AppointmentStart")
    @Expose
    private String appointmentStart;
    @SerializedName("AppointmentEnd")
    @Expose
    private String appointmentEnd;
    @SerializedName("DoctorRecordId")
    @Expose
    private String doctorRecordId;
    @SerializedName("AppointmentPatientName")
    @Expose
    private String appointmentPatientName;
    @SerializedName("AppointmentStatus")
    @Expose
    private String appointmentStatus;
    @SerializedName("AppointmentPatientId")
    @Expose
    private String appointmentPatientId;
    @SerializedName("AppointmentPurpose")
    @Expose
    private String appointmentPurpose;
    @SerializedName("VisitType")
    @Expose
    private String visitType;
    @SerializedName("Location")
    @Expose
    private String location;
    @SerializedName("DoctorName")
    @Expose
    private String doctorName;
    @SerializedName("SystemDateTime")
    @Expose
    private String systemDateTime;
    @SerializedName("OrganizationId")
    @Expose
    private String organizationId;
    @SerializedName("PatientMobileNumber")
    @Expose
    private String patientMobileNumber;
    @SerializedName("NameAddress")
    @Expose
    private String nameAddress;

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getAppointmentIdDEM() {
        return appointmentIdDEM;
    }

    public void setAppointmentIdDEM(String appointmentIdDEM) {
        this.appointmentIdDEM = appointmentIdDEM;
    }

    public String getAppointmentStart() {
        return appointmentStart;
    }

    public void setAppointmentStart(String appointmentStart) {
        this.appointmentStart = appointmentStart;
    }

    public String getAppointmentEnd() {
        return appointmentEnd;
    }

    public void setAppointmentEnd(String appointmentEnd) {
        this.appointmentEnd = appointmentEnd;
    }

    public String getDoctorRecordId() {
        return doctorRecordId;
    }

    public void setDoctorRecordId(String doctorRecordId) {
        this.doctorRecordId = doctorRecordId;
    }

    public String getAppointmentPatientName() {
        return appointmentPatientName;
    }

    public void setAppointmentPatientName(String appointmentPatientName) {
        this.appointmentPatientName = appointmentPatientName;
    }

    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    public void setAppointmentStatus(String appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    public String getAppointmentPatientId() {
        return appointmentPatientId;
    }

    public void setAppointmentPatientId(String appointmentPatientId) {
        this.appointmentPatientId = appointmentPatientId;
    }

    public String getAppointmentPurpose() {
        return appointmentPurpose;
    }

    public void setAppointmentPurpose(String appointmentPurpose) {
        this.appointmentPurpose = appointmentPurpose;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getSystemDateTime() {
        return systemDateTime;
    }

    public void setSystemDateTime(String systemDateTime) {
        this.systemDateTime = systemDateTime;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getPatientMobileNumber() {
        return patientMobileNumber;
    }

    public void setPatientMobileNumber(String patientMobileNumber) {
        this.patientMobileNumber = patientMobileNumber;
    }

    public String getNameAddress() {
        return nameAddress;
    }

    public void setNameAddress(String nameAddress) {
        this.nameAddress = nameAddress;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, because a Parcel holds
     * values by position, not by name. If a new field were written fifth but read last,
     * doctorRecordId would receive the new field's value and each later read would take its
     * neighbour's.
     */
    protected AppointList(Parcel in) {
        // Each readValue reads a type tag and then the value, so a null written by writeValue
        // comes back as null; the class loader is only consulted for Parcelable or Serializable
        // values and has no effect on strings.
        appointmentId = (String) in.readValue(String.class.getClassLoader());
        appointmentIdDEM = (String) in.readValue(String.class.getClassLoader());
        appointmentStart = (String) in.readValue(String.class.getClassLoader());
        appointmentEnd = (String) in.readValue(String.class.getClassLoader());
        doctorRecordId = (String) in.readValue(String.class.getClassLoader());
        appointmentPatientName = (String) in.readValue(String.class.getClassLoader());
        appointmentStatus = (String) in.readValue(String.class.getClassLoader());
        appointmentPatientId = (String) in.readValue(String.class.getClassLoader());
        appointmentPurpose = (String) in.readValue(String.class.getClassLoader());
        visitType = (String) in.readValue(String.class.getClassLoader());
        location = (String) in.readValue(String.class.getClassLoader());
        doctorName = (String) in.readValue(String.class.getClassLoader());
        systemDateTime = (String) in.readValue(String.class.getClassLoader());
        organizationId = (String) in.readValue(String.class.getClassLoader());
        patientMobileNumber = (String) in.readValue(String.class.getClassLoader());
        nameAddress = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit default one, so this no-arg
     * constructor is what allows new AppointList() and lets Gson instantiate the class through a
     * constructor.
     */
    public AppointList() {
    }

    /**
     * flags is ignored; writeValue tags each value with its type, which is why null fields can be
     * written without a check.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(appointmentId);
        dest.writeValue(appointmentIdDEM);
        dest.writeValue(appointmentStart);
        dest.writeValue(appointmentEnd);
        dest.writeValue(doctorRecordId);
        dest.writeValue(appointmentPatientName);
        dest.writeValue(appointmentStatus);
        dest.writeValue(appointmentPatientId);
        dest.writeValue(appointmentPurpose);
        dest.writeValue(visitType);
        dest.writeValue(location);
        dest.writeValue(doctorName);
        dest.writeValue(systemDateTime);
        dest.writeValue(organizationId);
        dest.writeValue(patientMobileNumber);
        dest.writeValue(nameAddress);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The framework finds CREATOR by reflection under this exact public static final name when
     * unparcelling, which is why the unused warning is suppressed.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppointList> CREATOR = new Parcelable.Creator<AppointList>() {
        @Override
        public AppointList createFromParcel(Parcel in) {
            return new AppointList(in);
        }

        @Override
        public AppointList[] newArray(int size) {
            // Supplies a typed array of the given size, every element null, for Parcel methods
            // that read arrays of this type.
            return new AppointList[size];
        }
    };
}
