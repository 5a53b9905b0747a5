package com.dalmeza.appointment;

import android.app.Application;

/**
 * Keeps the running Application so code without a Context of its own (PublicObjects,
 * VolleyConnectionNew, CommonFunctions) can reach one. It must be named in the manifest's
 * application tag, or getInstance() returns null.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }
}
