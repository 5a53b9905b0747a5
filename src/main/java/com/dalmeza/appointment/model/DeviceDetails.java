/*
 * Plain holder with a getter and setter per field and no checks; each value stays null until its
 * setter is called.
 */
package com.dalmeza.appointment.model;

/**
 * Device model, OS version and MAC address sent with password and access-code changes.
 */
public class DeviceDetails {

    private String modelNumber;
    private String osVersion;
    /**
     * Kept as whatever string the caller sets; no format is applied here.
     */
    private String macAddress;

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
