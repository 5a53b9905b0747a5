/*
 * Reads the success flag and message from a JSON object response into a SuccessMsgModel. The
 * constructor parses the text, parse fills the model, and getResponseResult returns it.
 */
package com.dalmeza.appointment.network.parser;

import com.dalmeza.appointment.model.SuccessMsgModel;
import com.dalmeza.appointment.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuccessParser {

    private final String LOG_TAG = getClass().getSimpleName();
    private SuccessMsgModel successMsgModel;
    private JSONObject jsonObject;
    private JSONArray jsonArray;

    public SuccessParser(String jsonStr) {
        successMsgModel = new SuccessMsgModel();
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            // A top-level array is accepted here, but jsonObject then stays null and parse()
            // reports it as a JSONException, as it does for text that is not JSON.
            try {
                jsonArray = new JSONArray(jsonStr);
            } catch (JSONException e1) {
                Logger.StaticLogger.dispLog(LOG_TAG, e1.toString());
            }
        }
    }

    public void parse() throws JSONException {
        // A fresh model is made before the check, so after a failed parse getResponseResult
        // returns an empty model, not an earlier result.
        successMsgModel = new SuccessMsgModel();
        if (jsonObject == null) throw new JSONException("Response is not a JSON object");
        // A missing "success" counts as 0, and a missing "message" becomes an empty string on both
        // branches.
        successMsgModel.setSuccess(jsonObject.opt("success") != null ? jsonObject.getInt("success") : 0);

        if (successMsgModel.getSuccess() == 1) {
            successMsgModel.setMessage(jsonObject.opt("message") != null ? jsonObject.getString("message") : "");
        } else {
            successMsgModel.setMessage(jsonObject.opt("message") != null ? jsonObject.getString("message") : "");
        }
    }

    public SuccessMsgModel getResponseResult() {
        return successMsgModel;
    }
}
