/*
 * Sends the app's Volley requests. jsonObjectRequest POSTs a JSON body and urlStringObjectRequest
 * GETs a URL with encoded query pairs, both taking the address and Authorization header from
 * RestConnection by API name. Each reports through one OnVolleyResponse: the JSON callback for
 * POST, the string callback for GET, and onVolleyError for failures, where handleServerError turns
 * an HTTP status into a user message. Both queue on the shared VolleySingleton with the same
 * timeout and a single retry.
 */
package com.dalmeza.appointment.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dalmeza.appointment.MyApplication;
import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.OnVolleyResponse;
import com.dalmeza.appointment.common.PublicConstants;
import com.dalmeza.appointment.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class VolleyConnectionNew {

    /**
     * dataMap must not be null, because its text is logged before the request is built; it becomes
     * the POST body as given.
     */
    public void jsonObjectRequest(final Context ctx, final OnVolleyResponse onVolleyResponse, final String apiName, JSONObject dataMap) {
        //Make a request to server.
        String urlString = RestConnection.getApiUrl(apiName);

        Logger.StaticLogger.dispLog("Volley UrlString", urlString);
        Logger.StaticLogger.dispLog("JSON Post", dataMap.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlString, dataMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.StaticLogger.dispLog("onResponse", response.toString());

                        onVolleyResponse.onVolleyJsonResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.StaticLogger.dispLog("onError", "Error: " + error.getMessage());

                        NetworkResponse networkResponse = error.networkResponse;
                        // A status code exists only when the server answered; timeouts and lost
                        // connections carry no networkResponse, so they are reported as
                        // Integer.MIN_VALUE with the connection message, a value callers can tell
                        // apart from any real HTTP status.
                        if (networkResponse != null) {
                            onVolleyResponse.onVolleyError(networkResponse.statusCode, handleServerError(error, networkResponse.statusCode, ctx));
                        } else {
                            onVolleyResponse.onVolleyError(Integer.MIN_VALUE, ctx.getString(R.string.networkConnectionDescriptionString));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley asks for them, so the Authorization value is read
                // at send time rather than when this request object is created.
                String authentication = RestConnection.getApiAuthentication(ctx, apiName);
                //Creating Map String Params.
                final Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", authentication);
                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };

        // Volley's DefaultRetryPolicy adds timeout times multiplier on each retry, so with one
        // retry and multiplier 1 the second attempt waits twice the configured timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(PublicConstants.NETWORK_CONNECTION_TIMEOUT_MILLISECOND, 1, 1f));

        //Adding the request to the queue.
        VolleySingleton.getInstance(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(ctx, jsonObjectRequest, apiName);
    }

    public void urlStringObjectRequest(final Context ctx, final OnVolleyResponse onVolleyResponse, final String apiName, List<NameValuePair> nameValuePairs) {
        //Make a request to server.
        String urlString = RestConnection.getApiUrl(apiName);

        // A null list sends the URL unchanged; otherwise a '?' is added unless it is already last
        // and the pairs are form-encoded, so id=5 and name=a b give "?id=5&name=a+b". An empty
        // list still leaves a trailing '?'.
        if (nameValuePairs != null) {
            if (!urlString.endsWith("?"))
                urlString = urlString + "?";

            //Append the encoded query parameters.
            urlString = urlString + URLEncodedUtils.format(nameValuePairs, "utf-8");
        }

        Logger.StaticLogger.dispLog("Volley UrlString", urlString);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.StaticLogger.dispLog("onResponse", response.toString());

                        // This request reports only text, so GET callers never receive
                        // onVolleyJsonResponse.
                        onVolleyResponse.onVolleyStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.StaticLogger.dispLog("onError", "Error: " + error.getMessage());

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            onVolleyResponse.onVolleyError(networkResponse.statusCode, handleServerError(error, networkResponse.statusCode, ctx));
                        } else {
                            onVolleyResponse.onVolleyError(Integer.MIN_VALUE, ctx.getString(R.string.networkConnectionDescriptionString));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String authentication = RestConnection.getApiAuthentication(ctx, apiName);
                //Creating Map String Params.
                final Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", authentication);
                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(PublicConstants.NETWORK_CONNECTION_TIMEOUT_MILLISECOND, 1, 1f));

        //Adding the String request to the queue.
        VolleySingleton.getInstance(MyApplication.getInstance().getApplicationContext()).addToRequestQueue(ctx, stringRequest, apiName);
    }

    /**
     * Only 401, 404, 405 and 500 get their own wording; any other status, such as 403 or 502,
     * keeps the generic wrong-response text set first.
     */
    private String handleServerError(VolleyError error, int status, Context ctx) {
        String errorMsg = ctx.getResources().getString(R.string.error_wrong_response_received);

        switch (status) {
            case 401:
                errorMsg = ctx.getString(R.string.error_not_authorised_login);
                break;
            case 404:
                //404 - API not found
                errorMsg = ctx.getString(R.string.error_api_not_found);
                break;
            case 405:
                //405 - invalid method
                errorMsg = ctx.getString(R.string.error_invalid_method_api);
                break;
            case 500:
                errorMsg = ctx.getString(R.string.error_500);
                break;
        }
        return errorMsg;
    }
}
