package com.dalmeza.appointment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The choices offered on the profile screen, mapped by Gson from the data of
 * GetProfileConfiguration. A list stays null when its key is absent.
 */
public class ProfileConfigurationDataModel {

    @SerializedName("Title")
    @Expose
    private List<Title> title = null;
    @SerializedName("Gender")
    @Expose
    private List<Gender> gender = null;
    @SerializedName("Speciality")
    @Expose
    private List<String> speciality = null;

    public List<Title> getTitle() {
        return title;
    }

    public List<Gender> getGender() {
        return gender;
    }

    public List<String> getSpeciality() {
        return speciality;
    }
}
