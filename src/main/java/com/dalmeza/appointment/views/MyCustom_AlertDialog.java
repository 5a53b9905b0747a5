/*
 * Builds the app's user-facing messages: a toast for network errors, a plain message dialog with
 * one OK button, and a callback dialog that shows either one OK button or a Yes/No pair, both
 * dialogs using the custom_dialog_alert layout. In the callback dialog each button click calls the
 * given DialogListener and then dismisses the dialog. Both dialog methods create a fresh Dialog on
 * each call.
 */
package com.dalmeza.appointment.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.DialogListener;

public class MyCustom_AlertDialog {

    public void networkErrorMsg(Context context, boolean state) {
        // Casts to Activity, so a non-Activity Context throws ClassCastException.
        Activity act = (Activity) context;
        Toast.makeText(act, act.getResources().getString(R.string.networkConnectionDescriptionString), Toast.LENGTH_SHORT).show();

    }


    /**
     * Cancelable by back key or touch outside; the OK button is forced visible and the Yes/No row
     * hidden whatever the layout's defaults are.
     */
    public void pop_Alert_Custom_Message(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_alert);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);



        TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
        LinearLayout linearLayoutYesNo = (LinearLayout) dialog.findViewById(R.id.linearLayoutYesNo);
        Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
        buttonOk.setVisibility(View.VISIBLE);
        linearLayoutYesNo.setVisibility(View.GONE);
        textViewMessage.setText(msg);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Button texts pick the layout: ("Delete?", false, "Delete", "Cancel", l) shows Yes as
     * "Delete" and No as "Cancel"; ("Saved", true, "OK", null, l) shows a single "OK" button; with
     * both texts null neither branch runs and button visibility stays as the layout defines it.
     */
    public void pop_Alert_Custom_CallBack(Context context, String msg, Boolean cancelable, String positiveButtonText, String negativeButtonText, final DialogListener dialogListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_alert);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The same flag controls back-key and outside-touch dismissal; dismissing that way calls
        // neither onYes nor onNo, since no cancel listener is set. A null Boolean throws
        // NullPointerException on unboxing.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
        textViewMessage.setText(msg);
        LinearLayout linearLayoutYesNo = (LinearLayout) dialog.findViewById(R.id.linearLayoutYesNo);
        Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
        Button buttonYes = (Button) dialog.findViewById(R.id.buttonYes);
        Button buttonNo = (Button) dialog.findViewById(R.id.buttonNo);

        if (negativeButtonText != null) {
            buttonOk.setVisibility(View.GONE);
            linearLayoutYesNo.setVisibility(View.VISIBLE);
            buttonYes.setText(positiveButtonText);
            buttonYes.setVisibility(View.VISIBLE);
            buttonNo.setText(negativeButtonText);
            buttonNo.setVisibility(View.VISIBLE);
        } else
        if (positiveButtonText != null) {
            buttonOk.setText(positiveButtonText);
            buttonOk.setVisibility(View.VISIBLE);
            linearLayoutYesNo.setVisibility(View.GONE);
        }
        // Listeners are set on all three buttons whichever are visible; OK and Yes both report
        // onYes, and each calls the listener before dismissing, so a null dialogListener throws on
        // the first click.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onYes();
                dialog.dismiss();

            }
        });
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onYes();
                dialog.dismiss();

            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onNo();
                dialog.dismiss();

            }
        });
    }
}
