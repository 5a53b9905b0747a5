/*
 * Stores and reads login-related strings (login JSON, id, password, auth token, login object, FCM
 * registration id) as key-value pairs in one private SharedPreferences file named "EventUsClinic".
 * Each public save/read pair wraps the two private helpers with a fixed key, so all values share
 * one file and one default on read.
 */
package com.dalmeza.appointment.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistanceStore {

    /**
     * commit() writes to disk synchronously on the calling thread; its boolean success result is
     * discarded, so a failed write is not reported to the caller.
     */
    private static void savePreferences(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("EventUsClinic", Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    private static String readPreferences(Context context, String key) {
        // A key that was never saved reads back as "" rather than null, so callers can't tell an
        // unsaved value from one saved as empty.
        String value = context.getSharedPreferences("EventUsClinic", Context.MODE_PRIVATE).getString(key, "");
        return value;
    }

    /**
     * Blanks only the id and password; the login JSON, auth token, login object and FCM id keep
     * their stored values.
     */
    public static void clearPreviousUserDetails(Context context) {
        saveLoginId(context, "");
        saveLoginPwd(context, "");

    }

    public static void saveLoginJson(Context context, String json) {
        savePreferences(context, "Login_json", json);
    }

    public static String readLoginJson(Context context) {
        return readPreferences(context, "Login_json");
    }

    public static void saveLoginId(Context context, String id) {
        savePreferences(context, "Login_id", id);
    }

    public static String readLoginId(Context context) {
        return readPreferences(context, "Login_id");
    }

    public static void saveLoginPwd(Context context, String pwd) {
        savePreferences(context, "Login_pwd", pwd);
    }

    public static String readLoginPwd(Context context) {
        return readPreferences(context, "Login_pwd");
    }

    public static void saveLoginAuth(Context context, String authToken) {
        savePreferences(context, "Login_auth", authToken);
    }

    public static String readLoginAuth(Context context) {
        return readPreferences(context, "Login_auth");
    }

    public static void saveLoginObject(Context context, String loginobj) {
        savePreferences(context, "login_obj", loginobj);
    }

    public static String readLoginObject(Context context) {
        return readPreferences(context, "login_obj");
    }

    public static void saveFCMRegId(Context context, String fcmid) {
        savePreferences(context, "fcm_id", fcmid);
    }

    public static String readFCMRegId(Context context) {
        return readPreferences(context, "fcm_id");
    }
}
