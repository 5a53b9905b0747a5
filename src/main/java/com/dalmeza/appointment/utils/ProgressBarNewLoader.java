/*
 * Shows a "Please wait..." ProgressDialog over an activity and, when the user cancels it, cancels
 * the pending Volley requests tagged with apiTag. The isCancelled flag tells a user cancel apart
 * from stopProgressLoader, which clears the flag before cancelling so the requests keep running.
 */
package com.dalmeza.appointment.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.VolleyLog;
import com.dalmeza.appointment.MyApplication;
import com.dalmeza.appointment.network.VolleySingleton;

public class ProgressBarNewLoader {
    private Dialog progressDialog;
    private ProgressDialog pDialog;
    private String apiTag = "";
    private boolean isCancelled = true;
    private Activity activity;

    public ProgressBarNewLoader(Context context, String apiTag) {
        // A Context that isn't an Activity throws ClassCastException here.
        this.activity = (Activity) context;
        this.apiTag = apiTag;
    }

    public void startProgressLoader() {
        // Reset on every start, so a user cancel after an earlier stopProgressLoader still cancels
        // the tagged requests.
        isCancelled = true;
        this.pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");

        pDialog.show();

        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                VolleyLog.d("Progress Canceled");
                // A null or empty tag means there is nothing to cancel.
                if (apiTag != null && apiTag.length() >= 1) {
                    if (isCancelled) {
                        VolleySingleton.getInstance(MyApplication.getInstance().getApplicationContext()).cancelPendingRequests(apiTag);
                    }
                }
            }
        });
    }

    public void stopProgressLoader() {

        // Does nothing if the loader was never started or the dialog is no longer showing.
        if ((pDialog != null) && pDialog.isShowing()) {
            isCancelled = false;
            pDialog.hide();
            pDialog.cancel();
        }
    }


}
