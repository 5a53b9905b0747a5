package com.dalmeza.appointment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One title choice of the profile configuration, e.g. {"Value":"Dr"}.
 */
public class Title {

    @SerializedName("Value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }
}
