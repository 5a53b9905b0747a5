/*
 * Reports an API call's outcome: success or failure with text, or exception.
 */
package com.dalmeza.appointment.callback;

public interface ApiListener {

    void onSuccess(String result);
    void onFail(String result);
    void onException();
   
}
