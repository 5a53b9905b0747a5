/*
 * Holds one appointment record as sixteen strings, moved between components by Java serialization
 * instead of a Parcel. Values go in and out only through the setters and getters, none of which
 * validates or converts anything. Every field starts as an empty string, so a fresh object returns
 * "" rather than null from each getter until a setter stores another value.
 */
package com.dalmeza.appointment.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets ObjectOutputStream write every non-static, non-transient field,
 * here all sixteen strings.
 */
public class FreeTimesModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible edits; without it
     * the JVM derives one from the class shape, and adding a field would make reading older
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The empty-string start values only apply to newly constructed objects: when an instance is
     * deserialized these initializers do not run, so each field takes the streamed value, and a
     * null that was written comes back as null.
     */
    private String appointmentId = "";
    private String appointmentIdDEM = "";
    /**
     * Named startTime, endTime and appointmentLocation here, where AppointList uses
     * appointmentStart, appointmentEnd and location, so copying between the two classes cannot
     * rely on matching names.
     */
    private String startTime = "";
    private String endTime = "";
    private String doctorRecordId = "";
    private String appointmentPatientName = "";
    private String appointmentStatus = "";
    private String appointmentPatientId = "";
    private String appointmentPurpose = "";
    private String visitType = "";
    private String appointmentLocation = "";
    private String doctorName = "";
    private String systemDateTime = "";
    private String organizationId = "";
    private String patientMobileNumber = "";
    private String nameAddress = "";

    public String getAppointmentId() {
        return appointmentId;
    }

    /**
     * @param appointmentId The AppointmentId
     */
    public void setAppointmentId(String appointmentId) {
        // Stores the argument as given, null included; after setAppointmentId(null),
        // getAppointmentId() returns null despite the empty-string default.
        this.appointmentId = appointmentId;
    }

    public String getAppointmentIdDEM() {
        return appointmentIdDEM;
    }

    /**
     * @param appointmentIdDEM The AppointmentIdDEM
     */
    public void setAppointmentIdDEM(String appointmentIdDEM) {
        this.appointmentIdDEM = appointmentIdDEM;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * @param startTime The startTime
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * @param endTime The EndTime
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDoctorRecordId() {
        return doctorRecordId;
    }

    /**
     * @param doctorRecordId The DoctorRecordId
     */
    public void setDoctorRecordId(String doctorRecordId) {
        this.doctorRecordId = doctorRecordId;
    }

    public String getAppointmentPatientName() {
        return appointmentPatientName;
    }

    /**
     * @param appointmentPatientName The AppointmentPatientName
     */
    public void setAppointmentPatientName(String appointmentPatientName) {
        this.appointmentPatientName = appointmentPatientName;
    }

    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    /**
     * @param appointmentStatus The AppointmentStatus
     */
    public void setAppointmentStatus(String appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    public String getAppointmentPatientId() {
        return appointmentPatientId;
    }

    /**
     * @param appointmentPatientId The AppointmentPatientId
     */
    public void setAppointmentPatientId(String appointmentPatientId) {
        this.appointmentPatientId = appointmentPatientId;
    }

    public String getAppointmentPurpose() {
        return appointmentPurpose;
    }

    /**
     * @param appointmentPurpose The AppointmentPurpose
     */
    public void setAppointmentPurpose(String appointmentPurpose) {
        this.appointmentPurpose = appointmentPurpose;
    }

    public String getVisitType() {
        return visitType;
    }

    /**
     * @param visitType The VisitType
     */
    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public String getAppointmentLocation() {
        // Returns a single location string, whereas ClinicModel keeps its location as a list.
        return appointmentLocation;
    }

    /**
     * @param appointmentLocation The AppointmentLocation
     */
    public void setAppointmentLocation(String appointmentLocation) {
        this.appointmentLocation = appointmentLocation;
    }

    /**
     * @return The DoctorName
     */
    public String getDoctorName() {
        return doctorName;
    }

    /**
     * @param doctorName The DoctorName
     */
    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    /**
     * @return The SystemDateTime
     */
    public String getSystemDateTime() {
        return systemDateTime;
    }

    /**
     * @param systemDateTime The SystemDateTime
     */
    public void setSystemDateTime(String systemDateTime) {
        this.systemDateTime = systemDateTime;
    }

    /**
     * @return The organizationId
     */
    public String getOrganizationId() {
        return organizationId;
    }

    /**
     * @param organizationId The organizationId
     */
    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * @return The patientMobileNumber
     */
    public String getPatientMobileNumber() {
        return patientMobileNumber;
    }

    /**
     * @param patientMobileNumber The patientMobileNumber
     */
    public void setPatientMobileNumber(String patientMobileNumber) {
        this.patientMobileNumber = patientMobileNumber;
    }

    /**
     * @return The nameAddress
     */
    public String getNameAddress() {
        return nameAddress;
    }

    /**
     * @param nameAddress The nameAddress
     */
    public void setNameAddress(String nameAddress) {
        this.nameAddress = nameAddress;
    }
}
