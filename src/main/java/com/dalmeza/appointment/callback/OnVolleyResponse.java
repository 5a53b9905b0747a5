/*
 * Volley request callback: a JSON or string result, or an error tagged with the call id.
 */
package com.dalmeza.appointment.callback;

import org.json.JSONObject;

public interface OnVolleyResponse {

    void onVolleyJsonResponse(JSONObject result);

    void onVolleyStringResponse(String result);

    void onVolleyError(int callId, String error);
}
