/*
 * Runs one named server call per instance and turns the reply into ApiListener callbacks. The
 * constructor checks connectivity and fires the call at once, so building an Api is what starts
 * it. Switches keyed by the API name pick GET or POST, whether a progress loader shows, and
 * whether success delivers the "data" field or the "message" text. Replies pass ValidateResponse
 * and are then read as an envelope with "success" and "message", where only success equal to 1
 * gives onSuccess. POST failures with 401, 404 or 405 log the user out instead of calling the
 * listener.
 */
package com.dalmeza.appointment.network.api;

import android.content.Context;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.callback.OnVolleyResponse;
import com.dalmeza.appointment.model.SuccessMsgModel;
import com.dalmeza.appointment.network.NetworkCheck;
import com.dalmeza.appointment.network.ValidateResponse;
import com.dalmeza.appointment.network.VolleyConnectionNew;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.ProgressBarNewLoader;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    /**
     * When true the envelope is skipped and the whole reply text goes to onSuccess; it starts
     * false, so replies are read as an envelope.
     */
    private boolean IS_EXTERNAL_API = false;
    /**
     * Codes compared with getApiCallType's result; any name not listed there falls back to
     * POST_API_TYPE.
     */
    private final byte POST_API_TYPE = 1, GET_API_TYPE = 2;
    /**
     * Compile-time constants small enough for a byte, so setApiReturnType can assign them to its
     * byte result without a cast.
     */
    private final int DATA_TYPE = 1, SUCCESS_MESSAGE_TYPE = 2, FULL_RESPONSE_TYPE = 3;
    private Context context;
    private ApiListener apiListener;
    private String apiName;
    /**
     * Replaced on every reply read, holding that reply's success flag and message.
     */
    private SuccessMsgModel successMsgModel;
    /**
     * jsonObjectParameter is sent only by POST calls and must be non-null for them;
     * nameValuePairList is used only by GET calls, where null means no query string.
     */
    private JSONObject jsonObjectParameter;
    private List<NameValuePair> nameValuePairList;
    private ProgressBarNewLoader progressBarLoader;
    private String receivedJsonStringFromServer;

    /**
     * Without a connection, listener.onException() runs before the constructor returns; otherwise
     * the request is queued and results arrive later through callbacks. The loader is built first
     * because callAPI may start it.
     */
    public Api(Context context, ApiListener listener, String apiName, JSONObject jsonObjectParameter, List<NameValuePair> nameValuePairList) {
        this.context = context;
        this.apiListener = listener;
        this.apiName = apiName;
        this.jsonObjectParameter = jsonObjectParameter;
        this.nameValuePairList = nameValuePairList;

        progressBarLoader = new ProgressBarNewLoader(context, apiName);

        if (NetworkCheck.isNetworkConnected(context)) {
            callAPI();
        } else {
            listener.onException();
        }
    }

    private void callAPI() {
        // The same showProgressBar test guards the start here and every stop in the callbacks, so
        // the loader is stopped only when it was started.
        if (showProgressBar(this.apiName)) {
            progressBarLoader.startProgressLoader();
        }

        // getApiCallType only ever returns one of the two codes, so exactly one branch runs.
        if (getApiCallType(this.apiName) == POST_API_TYPE) {
            postConnection();
        } else if (getApiCallType(this.apiName) == GET_API_TYPE) {
            getConnection();
        }
    }

    private void getConnection() {
        VolleyConnectionNew volleyConnectionNew = new VolleyConnectionNew();

        volleyConnectionNew.urlStringObjectRequest(context, new OnVolleyResponse() {
            // urlStringObjectRequest reports only through the string and error callbacks, so this
            // one never fires for GET and just stops the loader.
            @Override
            public void onVolleyJsonResponse(JSONObject response) {
                if (showProgressBar(apiName)) {
                    progressBarLoader.stopProgressLoader();
                }
            }

            @Override
            public void onVolleyStringResponse(String response) {
                if (showProgressBar(apiName)) {
                    progressBarLoader.stopProgressLoader();
                }

                // When validation fails ValidateResponse has already shown its dialog, and the
                // listener gets no callback for this reply.
                if (ValidateResponse.isValidResponse(context, response)) {
                    try {
                        // A response that is not a JSON object throws here, and the listener gets
                        // the wrong-response message.
                        chkProcessResponseString(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        apiListener.onFail(context.getString(R.string.error_wrong_response_received));
                    }
                }
            }

            // GET failures always reach onFail, including 401 and the Integer.MIN_VALUE
            // no-response case, unlike POST, which logs out on some codes.
            @Override
            public void onVolleyError(int statusCode, String errorString) {
                if (showProgressBar(apiName)) {
                    progressBarLoader.stopProgressLoader();
                }

                apiListener.onFail(errorString);
            }
        }, apiName, nameValuePairList);
    }

    private void postConnection() {
        VolleyConnectionNew volleyConnectionNew = new VolleyConnectionNew();

        volleyConnectionNew.jsonObjectRequest(context, new OnVolleyResponse() {
            @Override
            public void onVolleyJsonResponse(JSONObject response) {
                if (showProgressBar(apiName)) {
                    progressBarLoader.stopProgressLoader();
                }

                // As for GET, a failed check leaves the user with ValidateResponse's dialog and
                // the listener without a callback.
                if (ValidateResponse.isValidResponse(context, response)) {
                    try {
                        chkProcessResponseJson(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        apiListener.onFail(context.getString(R.string.error_wrong_response_received));
                    }
                }
            }

            // jsonObjectRequest never calls the string callback, so this only stops the loader.
            @Override
            public void onVolleyStringResponse(String response) {
                if (showProgressBar(apiName)) {
                    progressBarLoader.stopProgressLoader();
                }
            }

            @Override
            public void onVolleyError(int statusCode, String errorString) {
                if (showProgressBar(apiName)) {
                    progressBarLoader.stopProgressLoader();
                }

                //401 - not authorised
                //404 - API not found
                //405 - invalid method
                switch (statusCode) {
                    // 401, 404 and 405 end the session through CommonFunctions.actionLogout and do
                    // not call the listener, so a screen waiting on onFail hears nothing; every
                    // other code, including Integer.MIN_VALUE for no response, reaches onFail with
                    // the message from VolleyConnectionNew.
                    case 401:
                        CommonFunctions.actionLogout(context);
                        break;
                    case 404:
                        CommonFunctions.actionLogout(context);
                        break;
                    case 405:
                        CommonFunctions.actionLogout(context);
                        break;
                    default:
                        apiListener.onFail(errorString);
                        break;
                }
            }
        }, apiName, jsonObjectParameter);
    }

    /**
     * Only SearchPatient and CheckAppVersion run without the loader; any other name, listed
     * anywhere or not, shows it.
     */
    private boolean showProgressBar(String apiName) {
        boolean showProgressBar = true;
        switch (apiName) {
            case "SearchPatient":
                //No progressBar for SearchPatient API
                showProgressBar = false;
                break;
            case "CheckAppVersion":
                //No progressBar for CheckAppVersion API
                showProgressBar = false;
                break;
        }

        return showProgressBar;
    }

    /**
     * Four names use GET: ResetPasswordAndAccessCode, GetProfileConfiguration, GetPatientProfile
     * and AcceptTermsCondition. Every other name, including one absent from the switch, goes out
     * as POST with jsonObjectParameter, so a new GET endpoint must be added here.
     */
    private int getApiCallType(String apiName) {
        int apiType = POST_API_TYPE;

        switch (apiName) {
            case "UserLogin":
                apiType = POST_API_TYPE;
                break;
            case "ResetPasswordAndAccessCode":
                apiType = GET_API_TYPE;
                break;
            case "ChangePassword":
                apiType = POST_API_TYPE;
                break;
            case "ChangeAccessCode":
                apiType = POST_API_TYPE;
                break;
            case "RefreshLogin":
                apiType = POST_API_TYPE;
                break;
            case "GetProfileConfiguration":
                apiType = GET_API_TYPE;
                break;
            case "UpdateDoctorProfile":
                apiType = POST_API_TYPE;
                break;
            case "SearchPatient":
                apiType = POST_API_TYPE;
                break;
            case "AddPatient":
                apiType = POST_API_TYPE;
                break;
            case "AddAppointment":
                apiType = POST_API_TYPE;
                break;
            case "GetAppointmentsByType":
                apiType = POST_API_TYPE;
                break;
            case "GetAppointments":
                apiType = POST_API_TYPE;
                break;
            case "CancelAppointment":
                apiType = POST_API_TYPE;
                break;
            case "ScheduleAppointment":
                apiType = POST_API_TYPE;
                break;
            case "DeleteAppointmentSlots":
                apiType = POST_API_TYPE;
                break;
            case "RescheduleAppointment":
                apiType = POST_API_TYPE;
                break;
            case "RescheduleAppointment_New":
                apiType = POST_API_TYPE;
                break;
            case "AddFreeSlots":
                apiType = POST_API_TYPE;
                break;
            case "UpdateAppointmentStatus":
                apiType = POST_API_TYPE;
                break;
            case "GetPatientProfile":
                apiType = GET_API_TYPE;
                break;
            case "UpdatePatientProfile":
                apiType = POST_API_TYPE;
                break;
            case "AcceptTermsCondition":
                apiType = GET_API_TYPE;
                break;
            case "GetAppointmentsAnalytics":
                apiType = POST_API_TYPE;
                break;
            case "CheckAppVersion":
                apiType = POST_API_TYPE;
                break;
        }
        return apiType;
    }

    /**
     * Picks what onSuccess receives when success is 1: DATA_TYPE passes the text of the "data"
     * field, SUCCESS_MESSAGE_TYPE passes the "message" text. Names absent from the switch default
     * to SUCCESS_MESSAGE_TYPE, so a new data-returning API delivers only the message unless it is
     * listed here.
     */
    private byte setApiReturnType(String apiName) {
        byte apiReturnType = SUCCESS_MESSAGE_TYPE;

        switch (apiName) {
            case "UserLogin":
                //userLogin
                apiReturnType = DATA_TYPE;
                break;
            case "ResetPasswordAndAccessCode":
                //ResetPasswordAndAccessCode
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "ChangePassword":
                //ChangePassword
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "ChangeAccessCode":
                //ChangeAccessCode
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "RefreshLogin":
                //refreshLogin
                apiReturnType = DATA_TYPE;
                break;
            case "GetProfileConfiguration":
                //GetProfileConfiguration
                apiReturnType = DATA_TYPE;
                break;
            case "UpdateDoctorProfile":
                //updateDoctorProfile
                apiReturnType = DATA_TYPE;
                break;
            case "SearchPatient":
                //searchPatient
                apiReturnType = DATA_TYPE;
                break;
            case "AddPatient":
                //addPatient
                apiReturnType = DATA_TYPE;
                break;
            case "AddAppointment":
                //addAppointment
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "GetAppointmentsByType":
                //getAppointmentsByType
                apiReturnType = DATA_TYPE;
                break;
            case "GetAppointments":
                //getAppointments
                apiReturnType = DATA_TYPE;
                break;
            case "CancelAppointment":
                //cancelAppointment
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "ScheduleAppointment":
                //scheduleAppointment
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "DeleteAppointmentSlots":
                //deleteAppointmentSlots
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "RescheduleAppointment":
                //rescheduleAppointment
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "RescheduleAppointment_New":
                //rescheduleAppointment_New
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "AddFreeSlots":
                //addFreeSlots
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "UpdateAppointmentStatus":
                //updateAppointmentStatus
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "GetPatientProfile":
                //getPatientProfile
                apiReturnType = DATA_TYPE;
                break;
            case "UpdatePatientProfile":
                //updatePatientProfile
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "AcceptTermsCondition":
                //acceptTermsCondition
                apiReturnType = SUCCESS_MESSAGE_TYPE;
                break;
            case "GetAppointmentsAnalytics":
                //GetAppointmentsAnalytics
                apiReturnType = DATA_TYPE;
                break;
            case "CheckAppVersion":
                //CheckAppVersion
                apiReturnType = DATA_TYPE;
                break;
        }
        return apiReturnType;
    }

    /**
     * Reads a POST reply envelope. For UserLogin, {"success":1,"message":"ok","data":{"id":3}}
     * gives onSuccess("{\"id\":3}"); for ChangePassword the same reply gives onSuccess("ok");
     * {"success":0,"message":"Bad"} gives onFail("Bad").
     */
    private void chkProcessResponseJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null)
            return;

        if (jsonObject != null && !IS_EXTERNAL_API) {
            successMsgModel = new SuccessMsgModel();

            // A missing "success" counts as 0 and a missing "message" as empty text, so a reply
            // with neither key reaches onFail(""). A key that is present but unreadable by getInt,
            // such as JSON null, throws JSONException, which the caller turns into the
            // wrong-response message.
            successMsgModel.setSuccess(jsonObject.opt("success") != null ? jsonObject.getInt("success") : 0);
            successMsgModel.setMessage(jsonObject.opt("message") != null ? jsonObject.getString("message") : "");

            // Any other value, such as 0 or 2, takes the failure path.
            if (successMsgModel.getSuccess() == 1) {
                byte apiReturnType = setApiReturnType(this.apiName);

                if (apiReturnType == this.DATA_TYPE) {
                    //DATA_TYPE
                    try {
                        // optString gives empty text when "data" is absent, so the listener then
                        // receives onSuccess(""); an object or array value arrives as its JSON
                        // text.
                        String result = jsonObject.optString("data");

                        if (result != null) {
                            apiListener.onSuccess(result);
                        }
                    } catch (Exception e) {
                        // This catch also takes any exception thrown by the listener's onSuccess,
                        // so it is printed and no failure callback follows.
                        e.printStackTrace();
                    }
                } else if (apiReturnType == this.SUCCESS_MESSAGE_TYPE) {
                    //SUCCESS_MESSAGE_TYPE
                    apiListener.onSuccess(successMsgModel.getMessage());
                } else if (apiReturnType == this.FULL_RESPONSE_TYPE) {
                    //FULL_RESPONSE_TYPE
                    apiListener.onSuccess(jsonObject.toString());
                }
            } else {
                // onFail receives the server's own message text, which may be empty.
                apiListener.onFail(successMsgModel.getMessage());
            }
        } else if (jsonObject != null && IS_EXTERNAL_API) {
            apiListener.onSuccess(jsonObject.toString());
        }
    }

    /**
     * Same envelope rules as chkProcessResponseJson, for GET replies that arrive as text; the
     * full-response and external branches pass the original string rather than a re-serialized
     * object.
     */
    private void chkProcessResponseString(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        if (jsonObject == null)
            return;

        if (jsonObject != null && !IS_EXTERNAL_API) {
            successMsgModel = new SuccessMsgModel();

            successMsgModel.setSuccess(jsonObject.opt("success") != null ? jsonObject.getInt("success") : 0);
            successMsgModel.setMessage(jsonObject.opt("message") != null ? jsonObject.getString("message") : "");

            if (successMsgModel.getSuccess() == 1) {
                byte apiReturnType = setApiReturnType(this.apiName);

                if (apiReturnType == this.DATA_TYPE) {
                    //DATA_TYPE
                    try {
                        String result = jsonObject.optString("data");

                        if (result != null) {
                            apiListener.onSuccess(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (apiReturnType == this.SUCCESS_MESSAGE_TYPE) {
                    //SUCCESS_MESSAGE_TYPE
                    apiListener.onSuccess(successMsgModel.getMessage());
                } else if (apiReturnType == this.FULL_RESPONSE_TYPE) {
                    //FULL_RESPONSE_TYPE
                    apiListener.onSuccess(response);
                }
            } else {
                apiListener.onFail(successMsgModel.getMessage());
            }
        } else if (jsonObject != null && IS_EXTERNAL_API) {
            apiListener.onSuccess(response);
        }
    }
}
