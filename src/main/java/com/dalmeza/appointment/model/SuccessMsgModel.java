package com.dalmeza.appointment.model;

/**
 * The success flag and message of a response envelope; only a success of 1 counts as success.
 */
public class SuccessMsgModel {

    private int success;
    private String message;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
