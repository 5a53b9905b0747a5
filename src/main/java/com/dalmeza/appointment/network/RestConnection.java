/*
 * Sends HTTP GET and POST requests to the appointment backend and returns the reply text. The API
 * name chooses both the endpoint and the Authorization header. Both request methods build the URL
 * with getApiUrl, set equal connect and read timeouts, attach getApiAuthentication's header,
 * connect, and return the body on HTTP 200. Otherwise they return a message string marked by a
 * fixed prefix, and they always disconnect in finally. getApiAuthentication sends basic
 * credentials for the login and reset calls, and for all other names it adds the session token
 * held in PublicVars, loading it from PersistanceStore when that holds none. getJSONFromURL is a
 * separate static fetch of any URL that is parsed as one JSON object.
 */
package com.dalmeza.appointment.network;

import android.content.Context;
import android.util.Log;

import com.dalmeza.appointment.common.PublicConstants;
import com.dalmeza.appointment.common.PublicVars;
import com.dalmeza.appointment.utils.Base64Utility;
import com.dalmeza.appointment.utils.InputStreamUtil;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.PersistanceStore;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RestConnection
{
    String TAG=this.getClass().getSimpleName();
    static InputStream is;
    /**
     * Uses no timeouts and no Authorization header. It returns null whenever the connection, the
     * read or the JSON parse fails.
     */
    public static JSONObject getJSONFromURL(String urlString)
    {
        String result="";
        InputStream inputStream = null;
        try
        {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // If the connection fails, inputStream stays null and the next block fails at once.
            inputStream = connection.getInputStream();
        }
        catch (Exception e)
        {
            Log.e("log_tag", "Error in http connection "+e.toString());
        }
        try
        {
            // The body is decoded as UTF-8 and every line gets a trailing newline. The empty
            // string left after a failure makes the JSON parse fail, so this returns null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
            inputStream.close();
            result = sb.toString();
        }
        catch (Exception e)
        {
            Log.e("log_tag", "Error converting result "+e.toString());
        }
        JSONObject jObject = null;
        try
        {
            jObject = new JSONObject(result);
        }
        catch (JSONException e)
        {
            Log.e("log_tag", "Error parsing data "+e.toString());
        }
        return jObject;
    }

    /**
     * Returns the body on HTTP 200. Any other status returns a string starting "Other Response
     * Code:", and any exception returns one starting "Exception:", so callers must check the
     * prefix. A 201 or 204, for example, is also treated as an error.
     */
    public String getHttpConnectionGetResponse(Context context, String apiName, List<NameValuePair> nameValuePairs)
    {
        HttpURLConnection urlConnection=null;
        String result=null;
        try
        {
            String urlString=getApiUrl(apiName);
            // A "?" is added only if the URL does not already end with one. Then the pairs are
            // joined form-encoded. Example: pairs id=5 and type=2 turn the endpoint into
            // endpoint?id=5&type=2. A null list sends the bare endpoint.
            if(nameValuePairs!=null)
            {
                if(!urlString.endsWith("?"))
                    urlString=urlString+"?";
                urlString=urlString+ URLEncodedUtils.format(nameValuePairs, "utf-8");
            }
            Logger.StaticLogger.dispLog("HttpConnection UrlString", urlString);
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // The same constant limits both connecting and waiting for data. A slow server ends in
            // the "Exception:" result.
            urlConnection.setConnectTimeout(PublicConstants.NETWORK_CONNECTION_TIMEOUT_MILLISECOND);
            urlConnection.setReadTimeout(PublicConstants.NETWORK_CONNECTION_TIMEOUT_MILLISECOND);

            
            // This runs inside the try, so a failure while building credentials also becomes an
            // "Exception:" result instead of being thrown.
            String authString=getApiAuthentication(context,apiName);
            Logger.StaticLogger.dispLog("RestConnection", "Authorization header set");
            urlConnection.setRequestProperty("Authorization", authString);

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                result = InputStreamUtil.convertInputStreamToString(urlConnection.getInputStream());
            }
            else
            {
                Log.e(TAG, "ERROR - Invalid response code from server " + responseCode);
                result="Other Response Code: Invalid response code from server " + responseCode;
            }
        }
        catch (Exception exception)
        {
            Log.e("Rest Connection", "Error in http connection "+exception.toString());
            exception.printStackTrace();
            result="Exception: "+exception.getMessage();
        }
        finally
        {
            // Disconnecting in finally releases the connection on every path, including the error
            // strings.
            if(urlConnection != null)
            {
                urlConnection.disconnect();
                Log.i("getHttpGetResponse", "Connection Disconnected");
            }
        }
        return result;
    }

    /**
     * Posts jsonObject as a UTF-8 JSON body and returns results shaped the same way as the GET
     * method. A null jsonObject fails at the logging line and becomes an "Exception:" result.
     */
    public String getHttpConnectionPostResponse(Context context, String apiName, JSONObject jsonObject)
    {
        HttpURLConnection urlConnection=null;
        String result=null;
        try
        {
            String urlString = getApiUrl(apiName);
            Logger.StaticLogger.dispLog("HttpConnection UrlString", urlString);
            Logger.StaticLogger.dispLog("JSON Post", jsonObject.toString());
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(PublicConstants.NETWORK_CONNECTION_TIMEOUT_MILLISECOND);
            urlConnection.setReadTimeout(PublicConstants.NETWORK_CONNECTION_TIMEOUT_MILLISECOND);
            
            
            String authString=getApiAuthentication(context,apiName);
            Logger.StaticLogger.dispLog("RestConnection", "Authorization header set");
            urlConnection.setRequestProperty("Authorization", authString);



            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Output must be enabled before connect(), or the body stream cannot be opened.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // The JSON text is encoded as UTF-8 bytes, which matches the Content-Type set above.
            // The server's status is read only after the body is written.
            wr.write(jsonObject.toString().getBytes("UTF-8"));
            int responseCode = urlConnection.getResponseCode();
            Logger.StaticLogger.dispLog("HttpConnection", "Get Response Code "+responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                result = InputStreamUtil.convertInputStreamToString(urlConnection.getInputStream());
            }
            else
            {
                Log.e(TAG, "ERROR - Invalid response code from server " + responseCode);
                result="Other Response Code: Invalid response code from server " + responseCode;
            }
        }
        catch (Exception exception)
        {
            Log.e("Rest Connection", "Error in http connection "+exception.toString());
            exception.printStackTrace();
            result="Exception: "+exception.getMessage();
        } 
        finally
        {
            if(urlConnection != null)
            {
                urlConnection.disconnect();
                Log.i("getHttpGetResponse","Connection Disconnected");
            }
        }
        return result;
    }
    /**
     * Maps an API name to its endpoint. Account and patient calls use the Doctor path, appointment
     * calls use the Appointment path, and CheckAppVersion uses the UserLogin path. The name is
     * always appended as the last segment.
     */
    public static String getApiUrl(String apiName)
    {
        String apiString="";
        switch (apiName)
        {
            // Eight names in a row take the Doctor segment. For example, "AddPatient" ends in
            // Doctor/AddPatient.
            case "UserLogin":
            {
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
            }
            case "ResetPasswordAndAccessCode":
            {
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
            }
            case "ChangePassword":
            {
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
            }
            case "ChangeAccessCode":
            {
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
            }
            case "RefreshLogin":
            {
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
            }
            case "GetProfileConfiguration":
            {
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
            }
            case "UpdateDoctorProfile":
            {
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
            }
            case "AddPatient":
            {
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
            }
            // Appointment-related names take the Appointment segment. For example,
            // "GetAppointments" ends in Appointment/GetAppointments.
            case "AddAppointment":
            {
                apiString="https://appointments.example/apidocmob/api/Appointment/" +apiName;
                break;
            }
            case "GetAppointmentsByType":
            {
                apiString="https://appointments.example/apidocmob/api/Appointment/" +apiName;
                break;
            }
            case "GetAppointments":
            {
                apiString="https://appointments.example/apidocmob/api/Appointment/" +apiName;
                break;
            }
            case "CancelAppointment":
            {
                apiString="https://appointments.example/apidocmob/api/Appointment/" +apiName;
                break;
            }
            case "ScheduleAppointment":
            {
                apiString="https://appointments.example/apidocmob/api/Appointment/" +apiName;
                break;
            }
            case "DeleteAppointmentSlots":
            {
                apiString="https://appointments.example/apidocmob/api/Appointment/" +apiName;
                break;
            }
            case "RescheduleAppointment":
            {
                apiString="https://appointments.example/apidocmob/api/Appointment/" +apiName;
                break;
            }
            // This is a separate endpoint from RescheduleAppointment, because the name itself,
            // with its suffix, becomes the path segment.
            case "RescheduleAppointment_New":
            {
                apiString="https://appointments.example/apidocmob/api/Appointment/" +apiName;
                break;
            }
            case "AddFreeSlots":
            {
                apiString="https://appointments.example/apidocmob/api/Appointment/" +apiName;
                break;
            }
            case "UpdateAppointmentStatus":
            {
                apiString="https://appointments.example/apidocmob/api/Appointment/" +apiName;
                break;
            }
            // Patient profile calls return to the Doctor segment, not the Appointment one.
            case "GetPatientProfile":
            {
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
            }
            case "UpdatePatientProfile":
            {
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
            }
            case "AcceptTermsCondition":
            {
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
            }
            case "GetAppointmentsAnalytics":
            {
                apiString="https://appointments.example/apidocmob/api/Appointment/" +apiName;
                break;
            }
            // This is the only name routed to the UserLogin segment.
            case "CheckAppVersion":
            {
                apiString="https://appointments.example/apidocmob/api/UserLogin/" +apiName;
                break;
            }
            // Unknown names are not rejected. They get the Doctor segment, so a misspelled name
            // still produces a request.
            default:
                apiString="https://appointments.example/apidocmob/api/Doctor/" +apiName;
                break;
        }
        // the system property "appointment.api.base" points the app at another backend (default: the one above)
        return apiString.replace("https://appointments.example", System.getProperty("appointment.api.base", "https://appointments.example"));
    }

    /**
     * Builds the Authorization value for an API name. UserLogin and ResetPasswordAndAccessCode get
     * basic credentials, and every other name, including unknown ones, gets credentials plus the
     * session token.
     */
    public static String getApiAuthentication(Context context, String apiName)
    {
        int authType=2; // 1 for Base Auth, 2 for Advance
        switch (apiName)
        {
            // Login and password reset run before any session token exists, so they need only the
            // fixed credentials.
            case "UserLogin":
            {
                authType=1;
                break;
            }
            case "ResetPasswordAndAccessCode":
            {
                authType=1;
                break;
            }
            // From here on, every listed name uses the token scheme, just as the default does.
            case "ChangePassword":
            {
                authType=2;
                break;
            }
            case "ChangeAccessCode":
            {
                authType=2;
                break;
            }
            case "RefreshLogin":
            {
                authType=2;
                break;
            }
            case "GetProfileConfiguration":
            {
                authType=2;
                break;
            }
            case "UpdateDoctorProfile":
            {
                authType=2;
                break;
            }
            case "AddPatient":
            {
                authType=2;
                break;
            }
            case "AddAppointment":
            {
                authType=2;
                break;
            }
            case "GetAppointmentsByType":
            {
                authType=2;
                break;
            }
            case "GetAppointments":
            {
                authType=2;
                break;
            }
            case "CancelAppointment":
            {
                authType=2;
                break;
            }
            case "ScheduleAppointment":
            {
                authType=2;
                break;
            }
            case "DeleteAppointmentSlots":
            {
                authType=2;
                break;
            }
            case "RescheduleAppointment":
            {
                authType=2;
                break;
            }
            case "RescheduleAppointment_New":
            {
                authType=2;
                break;
            }
            case "AddFreeSlots":
            {
                authType=2;
                break;
            }
            case "UpdateAppointmentStatus":
            {
                authType=2;
                break;
            }
            case "GetPatientProfile":
            {
                authType=2;
                break;
            }
            case "UpdatePatientProfile":
            {
                authType=2;
                break;
            }
            case "AcceptTermsCondition":
            {
                authType=2;
                break;
            }
            case "GetAppointmentsAnalytics":
            {
                authType=2;
                break;
            }
            case "CheckAppVersion":
            {
                authType=2;
                break;
            }
            // Unlisted names also get the token scheme, so new endpoints need a case here only if
            // they must use basic credentials.
            default:
                authType=2;
                break;
        }
            if(authType==1) // Base Auth
            {
                Base64Utility base64Utility = new Base64Utility();
                return  base64Utility.encodeToBase64Auth("YOUR_API_USER", "YOUR_API_PASSWORD");
            }
            else if(authType==2) // Advance
            {
                // The in-memory token takes priority. Only an empty one is refilled from the
                // stored login value, and only when that stored value is not empty, so with no
                // stored login an empty token is encoded.
                if (PublicVars.authToken.length() < 1)
                {
                    if (!PersistanceStore.readLoginAuth(context).equalsIgnoreCase(""))
                    {
                        PublicVars.authToken = PersistanceStore.readLoginAuth(context);
                    }
                }
                Logger.StaticLogger.dispLog("Authentication Applying", "Advance");

                // The same fixed credentials as the basic scheme, with the session token added by
                // Base64Utility.
                Base64Utility base64Utility = new Base64Utility();
                return  base64Utility.encodeToBase64AuthToken("YOUR_API_USER", "YOUR_API_PASSWORD", PublicVars.authToken);
            }
            else
            {
                return null;
            }
    }

}
