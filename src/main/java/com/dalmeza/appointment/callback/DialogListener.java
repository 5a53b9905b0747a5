/*
 * Receives the user's yes or no answer from a dialog.
 */
package com.dalmeza.appointment.callback;

public interface DialogListener {

    void onYes();
    void onNo();
}
