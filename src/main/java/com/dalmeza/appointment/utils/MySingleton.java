/*
 * Holds one shared instance, created eagerly, that carries a version-message flag which starts as
 * true.
 */
package com.dalmeza.appointment.utils;

public class MySingleton {

    /**
     * Public field, read and written by the accessors below as well.
     */
    public boolean isShownVersionMsg = true;
    private static final MySingleton ourInstance = new MySingleton();

    public static MySingleton getInstance() {
        return ourInstance;
    }

    private MySingleton() {

    }

    public boolean isShownVersionMsg() {
        return this.isShownVersionMsg;
    }

    public void setShownVersionMsg(boolean isShownVersionMsg) {
        this.isShownVersionMsg = isShownVersionMsg;
    }
}
