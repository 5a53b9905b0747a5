/*
 * Screens a server reply before it is parsed. Null, empty, "null" and "false" replies raise a
 * network-error dialog, Strings otherwise pass unchecked, and JSONObject or JSONArray replies are
 * re-parsed by isValidJSONResponse, with a wrong-response dialog if that fails; a false result
 * means the user has already been shown a dialog.
 */
package com.dalmeza.appointment.network;

import android.content.Context;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateResponse {
    private static final String LOG_TAG = "ValidateResponse";

    public static boolean isValidResponse(Context ctx, Object data) {
        String receivedJsonOrStringData = "";

        if (data instanceof JSONObject) {
            Logger.StaticLogger.dispLog(LOG_TAG, "JSON Object Response Found");
        } else if (data instanceof JSONArray) {
            Logger.StaticLogger.dispLog(LOG_TAG, "JSON Array Response Found");
        } else if (data instanceof String) {
            Logger.StaticLogger.dispLog(LOG_TAG, "String Response Found");
        }

        // The tests cover both the object and its text, so the String "false" or "null" is
        // rejected, but a JSONObject fails here only if its text is empty, and a String of spaces
        // has length above zero and passes.
        if (data == null || "null".equals(data) || data == "" || data.toString().equalsIgnoreCase("") || data.equals("false") || data.toString().length() < 1) {
            Logger.StaticLogger.dispLog(LOG_TAG, "Response received = null");
            new MyCustom_AlertDialog().networkErrorMsg(ctx, false);
            return false;
        } else {
            receivedJsonOrStringData = data.toString().trim();

            Logger.StaticLogger.dispLog(LOG_TAG, receivedJsonOrStringData);
        }

        // Only JSON instances are re-parsed; a String such as "oops" reaches the else branch and
        // returns true without any JSON check.
        if (data instanceof JSONObject || data instanceof JSONArray) {
            if (isValidJSONResponse(receivedJsonOrStringData)) {
                Logger.StaticLogger.dispLog(LOG_TAG, "API Respond JSON LoginDataModel = " + data.toString());
                return true;
            } else {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(ctx, ctx.getResources().getString(R.string.error_wrong_response_received));
            }
        } else {
            Logger.StaticLogger.dispLog(LOG_TAG, "API Respond String LoginDataModel = " + data.toString());

            return true;
        }

        return false;
    }

    /**
     * Tries a JSON object first, then a JSON array: "{}" and "[1]" give true, "abc" gives false.
     */
    private static boolean isValidJSONResponse(Object data) {
        if (data == null) {
            return false;
        }

        String dataString = data.toString();

        try {
            JSONObject jsonObject = new JSONObject(dataString);
        } catch (JSONException ex) {
            try {
                JSONArray jsonArray = new JSONArray(dataString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

}
