/*
 * Runs one named REST call off the main thread and reports its outcome to an ApiListener. The
 * constructor stores the request, checks connectivity and starts an AsyncTask at once.
 * doInBackground picks POST or GET from the API name, fetches the raw text and reduces it to a
 * short result code. onPostExecute, back on the main thread, switches on that code: valid JSON
 * goes through parse and then chkProcessResponse, which pass on either the "data" field or the
 * "message" text. The raw response sits in a field that both the background step and the
 * main-thread steps use.
 */
package com.dalmeza.appointment.network.api;

import android.content.Context;
import android.os.AsyncTask;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.model.SuccessMsgModel;
import com.dalmeza.appointment.network.NetworkCheck;
import com.dalmeza.appointment.network.RestConnection;
import com.dalmeza.appointment.network.ValidateResponse;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.ProgressBarNewLoader;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiAsyncTask {

    /**
     * Held only so cancelApi can cancel the running request; it stays null when no network was
     * found at construction.
     */
    private AsyncTask asyncTask;
    private Context context;
    private ApiListener apiListener;
    /**
     * receivedJsonStringFromServer is written in doInBackground and read later in onPostExecute
     * and chkProcessResponse; AsyncTask runs those steps in that order.
     */
    private String apiName, receivedJsonStringFromServer;
    private JSONObject jsonObjectParameter;
    private List<NameValuePair> nameValuePairList;
    /**
     * Filled by parse and then read by chkProcessResponse, so parse must run first.
     */
    private SuccessMsgModel successMsgModel;
    /**
     * Created for every call, but started and stopped only when apiName is not "SearchPatient".
     */
    private ProgressBarNewLoader progressBarLoader;

    /**
     * These are the values getApiCallType returns, and any name it does not list gets
     * POST_API_TYPE.
     */
    private final byte POST_API_TYPE = 1;
    private final byte GET_API_TYPE = 2;

    /*API Return DataType*/
    private final int DATA_TYPE = 1;
    private final int SUCCESS_MESSAGE_TYPE = 2;

    public ApiAsyncTask(Context contextArg, ApiListener apiListenerArg, String apiNameArg, JSONObject jsonObjectArg, List<NameValuePair> nameValuePairListArg) {
        this.context = contextArg;
        this.apiListener = apiListenerArg;
        this.apiName = apiNameArg;
        this.jsonObjectParameter = jsonObjectArg;
        this.nameValuePairList = nameValuePairListArg;
        progressBarLoader = new ProgressBarNewLoader(context, apiName);
        // Without a connection no task is created, and onException is called synchronously, before
        // the constructor returns, so the listener must already be able to handle it during
        // construction.
        if (NetworkCheck.isNetworkConnected(contextArg)) {
            callAPI();
        } else {
            apiListenerArg.onException();
        }
    }

    /**
     * AsyncTask.cancel(true) may interrupt the background thread. Once it is cancelled,
     * onCancelled runs instead of onPostExecute, so the listener gets none of its callbacks for
     * this call.
     */
    public void cancelApi() {
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    private void callAPI() {
        callAsyncTask();
    }

    private void callAsyncTask() {
        asyncTask = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // SearchPatient runs with no progress loader. The same name check is repeated in
                // onCancelled and onPostExecute so that a loader is stopped only if it was
                // started.
                if (!apiName.equals("SearchPatient")) {
                    progressBarLoader.startProgressLoader();
                }
            }

            @Override
            protected void onCancelled() {
                if (!apiName.equals("SearchPatient")) {
                    progressBarLoader.stopProgressLoader();
                }
                super.onCancelled();
            }

            @Override
            protected String doInBackground(String... params) {

                /*Check if API calling is POST type or GET type.*/
                if (getApiCallType(apiName) == POST_API_TYPE) {
                    receivedJsonStringFromServer = new RestConnection().getHttpConnectionPostResponse(context, apiName, jsonObjectParameter);
                } else if (getApiCallType(apiName) == GET_API_TYPE) {
                    receivedJsonStringFromServer = new RestConnection().getHttpConnectionGetResponse(context, apiName, nameValuePairList);
                }

                /*Unrecognised responses are passed on unchanged*/
                String tempResponseCode = receivedJsonStringFromServer;

                Logger.StaticLogger.dispLog("ResponseAPI", receivedJsonStringFromServer);

                // The codes produced here are "Exception: ", "401", "404", "405", "Other Response
                // Code: " and "ValidJson". When none of the tests match, the code is the raw text
                // itself, which lands in the default case of onPostExecute.
                if (receivedJsonStringFromServer.startsWith("Exception: ")) {
                    tempResponseCode = "Exception: ";
                } else if (receivedJsonStringFromServer.startsWith("Other Response Code: ")) {

                    /*Getting the other response code*/
                    String otherResponseCode = receivedJsonStringFromServer.substring(receivedJsonStringFromServer.indexOf("Other Response Code: ") + "Other Response Code: ".length(), receivedJsonStringFromServer.length());

                    /*For Unauthorized request.*/
                    if (otherResponseCode.contains("401")) {
                        // The status text after the prefix is searched, not compared. "Other
                        // Response Code: 401" leaves "401", which contains "401" and yields the
                        // code "401". "Other Response Code: 500" matches none of the three and
                        // falls through to the generic "Other Response Code: " code.
                        tempResponseCode = "401";

                    } else if (otherResponseCode.contains("404")) {/*page not found*/
                         tempResponseCode = "404";

                    } else if (otherResponseCode.contains("405")) {/*method not allowed*/
                        tempResponseCode = "405";

                    } else {
                        tempResponseCode = "Other Response Code: ";
                    }

                } else if (ValidateResponse.isValidResponse(context, receivedJsonStringFromServer)) {
                    // isValidResponse is tried only after both prefixes fail; if it rejects the
                    // text, tempResponseCode keeps the raw response.
                    tempResponseCode = "ValidJson";
                }

                return tempResponseCode;
            }

            @Override
            protected void onPostExecute(String returnResult) {
                super.onPostExecute(returnResult);

                if (!apiName.equals("SearchPatient")) {
                    progressBarLoader.stopProgressLoader();
                }

                switch (returnResult) {
                    case "ValidJson":
                        // parse handles unparseable text itself, but a JSONException from reading
                        // "success" or "message" reaches here and is only printed, so the listener
                        // gets no callback in that case.
                        try {
                            parse(receivedJsonStringFromServer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "401":
                        // 401, 404 and 405 all take this same path: CommonFunctions.actionLogout
                        // is called and the listener is not notified.
                        CommonFunctions.actionLogout(context);
                        break;

                    case "404":
                        CommonFunctions.actionLogout(context);
                        break;

                    case "405":
                        CommonFunctions.actionLogout(context);
                        break;

                    case "Exception: ":
                        apiListener.onException();
                        break;

                    case "Other Response Code: ":

                        // Any other HTTP status becomes onFail with a fixed server-not-responding
                        // string, not the server's own text.
                        apiListener.onFail(context.getString(R.string.error_server_not_responding));
                        break;
                    default:
                        // Text that is neither an error marker nor accepted JSON only shows an
                        // alert, and the listener receives no callback.
                        new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, context.getString(R.string.error_wrong_response_received));
                        break;
                }
            }
        }.execute();
    }

    /**
     * Maps each API name to its HTTP method. GET names send nameValuePairList and POST names send
     * jsonObjectParameter, so the other argument is not used by this class.
     */
    private int getApiCallType(String apiNameArg) {
        switch (apiNameArg) {
            case "UserLogin":
                return POST_API_TYPE;

            case "ResetPasswordAndAccessCode":
                return GET_API_TYPE;

            case "ChangePassword":
                return POST_API_TYPE;

            case "ChangeAccessCode":
                return POST_API_TYPE;

            case "RefreshLogin":
                return POST_API_TYPE;

            case "GetProfileConfiguration":
                return GET_API_TYPE;

            case "UpdateDoctorProfile":
                return POST_API_TYPE;

            case "SearchPatient":
                return POST_API_TYPE;

            case "AddPatient":
                return POST_API_TYPE;

            case "AddAppointment":
                return POST_API_TYPE;

            case "GetAppointmentsByType":
                return POST_API_TYPE;

            case "GetAppointments":
                return POST_API_TYPE;

            case "CancelAppointment":
                return POST_API_TYPE;

            case "ScheduleAppointment":
                return POST_API_TYPE;

            case "DeleteAppointmentSlots":
                return POST_API_TYPE;

            case "RescheduleAppointment":
                return POST_API_TYPE;

            case "RescheduleAppointment_New":
                return POST_API_TYPE;

            case "AddFreeSlots":
                return POST_API_TYPE;

            case "UpdateAppointmentStatus":
                return POST_API_TYPE;

            case "GetPatientProfile":
                return GET_API_TYPE;

            case "UpdatePatientProfile":
                return POST_API_TYPE;

            case "AcceptTermsCondition":
                return GET_API_TYPE;

            case "GetAppointmentsAnalytics":
                return POST_API_TYPE;

            case "CheckAppVersion":
                return POST_API_TYPE;

            // Unlisted names fall back to POST.
            default:
                return POST_API_TYPE;
        }
    }

    /**
     * If the text does not parse as an object, the error is logged and nothing else happens, so no
     * listener method runs.
     */
    private void parse(String jsonString) throws JSONException {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            Logger.StaticLogger.dispLog("JSON Error", e.toString());
        }

        if (jsonObject != null) {

            successMsgModel = new SuccessMsgModel();
            // A missing "success" counts as 0, which makes chkProcessResponse report failure. A
            // value that cannot be read as an int makes getInt throw, and onPostExecute catches
            // and prints that exception.
            successMsgModel.setSuccess(jsonObject.opt("success") != null ? jsonObject.getInt("success") : 0);

            if (successMsgModel.getSuccess() == 1) {
                // The message is read the same way on both branches, defaulting to an empty
                // string.
                successMsgModel.setMessage(jsonObject.opt("message") != null ? jsonObject.getString("message") : "");
            } else {
                successMsgModel.setMessage(jsonObject.opt("message") != null ? jsonObject.getString("message") : "");
            }

            chkProcessResponse();

        }
    }

    /**
     * 1. DataType
     * 2. SuccessMessageType
     *
     * @return: byte returnDataType
     */
    private byte setApiReturnType(String apiNameArg) {
        // Decides what onSuccess receives: DATA_TYPE passes the "data" field and
        // SUCCESS_MESSAGE_TYPE passes the "message" text. Unlisted names get SUCCESS_MESSAGE_TYPE.
        switch (apiNameArg) {
            case "UserLogin":
                return DATA_TYPE;

            case "ResetPasswordAndAccessCode":
                return SUCCESS_MESSAGE_TYPE;

            case "ChangePassword":
                return SUCCESS_MESSAGE_TYPE;

            case "ChangeAccessCode":
                return SUCCESS_MESSAGE_TYPE;

            case "RefreshLogin":
                return DATA_TYPE;

            case "GetProfileConfiguration":
                return DATA_TYPE;

            case "UpdateDoctorProfile":
                return DATA_TYPE;

            case "SearchPatient":
                return DATA_TYPE;

            case "AddPatient":
                return DATA_TYPE;

            case "AddAppointment":
                return SUCCESS_MESSAGE_TYPE;

            case "GetAppointmentsByType":
                return DATA_TYPE;

            case "GetAppointments":
                return DATA_TYPE;

            case "CancelAppointment":
                return SUCCESS_MESSAGE_TYPE;

            case "ScheduleAppointment":
                return SUCCESS_MESSAGE_TYPE;

            case "DeleteAppointmentSlots":
                return SUCCESS_MESSAGE_TYPE;

            case "RescheduleAppointment":
                return SUCCESS_MESSAGE_TYPE;

            case "RescheduleAppointment_New":
                return SUCCESS_MESSAGE_TYPE;

            case "AddFreeSlots":
                return SUCCESS_MESSAGE_TYPE;

            case "UpdateAppointmentStatus":
                return SUCCESS_MESSAGE_TYPE;

            case "GetPatientProfile":
                return DATA_TYPE;

            case "UpdatePatientProfile":
                return SUCCESS_MESSAGE_TYPE;

            case "AcceptTermsCondition":
                return SUCCESS_MESSAGE_TYPE;

            case "GetAppointmentsAnalytics":
                return DATA_TYPE;

            case "CheckAppVersion":
                return DATA_TYPE;

            default:
                return SUCCESS_MESSAGE_TYPE;
        }
    }

    private void chkProcessResponse() {

        // Only a success value of exactly 1 counts as success. For example, 0, 2 or a missing
        // field all go to onFail with the message, which may be empty.
        if (successMsgModel.getSuccess() == 1) {
            String data = "";
            byte returnType = setApiReturnType(apiName);
            if (returnType == DATA_TYPE) {
                try {
                    // The raw response is parsed a second time to pull out "data", and
                    // JSONObject.getString turns a nested object or array into its JSON text. If
                    // "data" is missing, the exception is printed and onSuccess still runs with an
                    // empty string.
                    data = new JSONObject(String.valueOf(receivedJsonStringFromServer)).getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                apiListener.onSuccess(data);

            } else if (returnType == SUCCESS_MESSAGE_TYPE) {
                apiListener.onSuccess(successMsgModel.getMessage());
            }
        } else {
            apiListener.onFail(successMsgModel.getMessage());
        }
    }
}
