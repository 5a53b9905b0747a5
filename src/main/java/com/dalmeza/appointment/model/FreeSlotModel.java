package com.dalmeza.appointment.model;

import java.util.ArrayList;

/**
 * One date section of the slot list: the AppointmentStart (yyyy-MM-dd'T'HH:mm:ss) of its first
 * slot and the slots of that date.
 */
public class FreeSlotModel {

    private String appointDate;
    private ArrayList<FreeTimesModel> freeTimesModels;
    private int success;
    private String message;

    public String getAppointDate() {
        return appointDate;
    }

    public void setAppointDate(String appointDate) {
        this.appointDate = appointDate;
    }

    public ArrayList<FreeTimesModel> getFreeTimesModels() {
        return freeTimesModels;
    }

    public void setFreeTimesModels(ArrayList<FreeTimesModel> freeTimesModels) {
        this.freeTimesModels = freeTimesModels;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
