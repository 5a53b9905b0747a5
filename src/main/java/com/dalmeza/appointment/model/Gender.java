package com.dalmeza.appointment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One gender choice of the profile configuration, e.g. {"Value":"Male"}.
 */
public class Gender {

    @SerializedName("Value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }
}
