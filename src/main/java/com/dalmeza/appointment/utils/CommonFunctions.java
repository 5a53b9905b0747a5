/*
 * Static helpers: text sharing, logout with a redirect to login, accent-insensitive search
 * highlighting, lookup tables tying appointment status codes to labels, colors and allowed
 * actions, day and title tables, text clean-up, device details, and an app version check. Logout
 * clears the saved credentials before showing a dialog whose confirm button opens the login
 * screen. The version check posts the app's version, and any non-empty server reply is shown in a
 * dialog whose confirm button opens the store. Every lookup builds a new HashMap per call and, for
 * an unknown key, returns null or, where the return type is int, throws on unboxing.
 */
package com.dalmeza.appointment.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.dalmeza.appointment.MyApplication;
import com.dalmeza.appointment.R;
import com.dalmeza.appointment.activity.LoginActivity;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.callback.DialogListener;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.DeviceDetails;
import com.dalmeza.appointment.model.LoginDataModel;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import java.net.NetworkInterface;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class CommonFunctions {

    /**
     * Casting context to Activity throws for a non-Activity context; that and any other exception
     * are caught and reported with the toast. The URL is wrapped in newlines before being sent.
     */
    public static void shareLink(Context context, String postUrl, String postTitle) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, postTitle);
            intent.putExtra(Intent.EXTRA_TEXT, "\n" + postUrl + "\n\n");
            ((Activity)context).startActivity(Intent.createChooser(intent, "Share API"));
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "You don't have any share application installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null context returns before anything is cleared. Otherwise the login model and the four
     * saved values are reset first, so the session is gone even if the dialog is dismissed. The
     * dialog has no negative button, and only onYes moves to the login screen.
     */
    public static void actionLogout(final Context context) {
        if(context == null) return;

        /* reset login model */
        PublicObjects.Login.setLoginModel(new LoginDataModel());

        /* clear saved login details */
        PersistanceStore.saveLoginId(context, "");
        PersistanceStore.saveLoginPwd(context, "");
        PersistanceStore.saveLoginJson(context, "");
        PersistanceStore.saveLoginAuth(context, "");

        new MyCustom_AlertDialog().pop_Alert_Custom_CallBack(context, context.getString(R.string.error_not_authorised_login), false, context.getString(R.string.btn_text_ok), null, new DialogListener() {

            @Override
            @SuppressWarnings("unchecked")
            public void onYes() {
                launchSignInActivity(context);
            }

            @Override
            public void onNo() {

            }
        });
    }

    /**
     * finishAffinity closes this activity and those below it in the task, so Back cannot return to
     * screens opened while logged in. The context must be an Activity.
     */
    private static void launchSignInActivity(Context context) {
        if(context == null) return;

        Intent i = new Intent(context, LoginActivity.class);
        ((Activity)context).startActivity(i);
        ((Activity)context).finishAffinity();
    }

    @SuppressWarnings("all")
    public static CharSequence highLightText(String text, String find, int color) {
        String str = text;
        str = Normalizer.normalize(str, Normalizer.Form.NFD);
        str = str.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

        int indexStart = str.indexOf(find.toLowerCase());
        if(indexStart >= 0) {
            int indexEnd = indexStart + find.length();
            Spannable spannableText = Spannable.Factory.getInstance().newSpannable(text);
            spannableText.setSpan(new ForegroundColorSpan(color), indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableText;
        }
        else {
            return text;
        }
    }

    /**
     * Only Confirmed and Late give true; any status code outside the seven listed gives null.
     */
    public static Boolean getCancelStatusForStatusEnum(int status) {
        Map<Integer, Boolean> map = new HashMap<>();
        map.put(PublicEnum.AppointmentStatusType.Arrived.getValue(), false);
        map.put(PublicEnum.AppointmentStatusType.BeingSeen.getValue(), false);
        map.put(PublicEnum.AppointmentStatusType.Confirmed.getValue(), true);
        map.put(PublicEnum.AppointmentStatusType.FreeSlots.getValue(), false);
        map.put(PublicEnum.AppointmentStatusType.Seen.getValue(), false);
        map.put(PublicEnum.AppointmentStatusType.DidNotAttend.getValue(), false);
        map.put(PublicEnum.AppointmentStatusType.Late.getValue(), true);
        return map.get(status);
    }

    /**
     * True for Arrived, BeingSeen, Confirmed and Late. Any code not listed gives null.
     */
    public static Boolean getUpdateStatusForStatusEnum(int status) {
        Map<Integer, Boolean> map = new HashMap<>();
        map.put(PublicEnum.AppointmentStatusType.Arrived.getValue(), true);
        map.put(PublicEnum.AppointmentStatusType.BeingSeen.getValue(), true);
        map.put(PublicEnum.AppointmentStatusType.Confirmed.getValue(), true);
        map.put(PublicEnum.AppointmentStatusType.FreeSlots.getValue(), false);
        map.put(PublicEnum.AppointmentStatusType.Seen.getValue(), false);
        map.put(PublicEnum.AppointmentStatusType.DidNotAttend.getValue(), false);
        map.put(PublicEnum.AppointmentStatusType.Late.getValue(), true);
        return map.get(status);
    }

    /**
     * False only for BeingSeen and FreeSlots. Any code not listed gives null.
     */
    public static Boolean getRescheduleForStatusEnum(int status) {
        Map<Integer, Boolean> map = new HashMap<>();
        map.put(PublicEnum.AppointmentStatusType.Arrived.getValue(), true);
        map.put(PublicEnum.AppointmentStatusType.BeingSeen.getValue(), false);
        map.put(PublicEnum.AppointmentStatusType.Confirmed.getValue(), true);
        map.put(PublicEnum.AppointmentStatusType.FreeSlots.getValue(), false);
        map.put(PublicEnum.AppointmentStatusType.Seen.getValue(), true);
        map.put(PublicEnum.AppointmentStatusType.DidNotAttend.getValue(), true);
        map.put(PublicEnum.AppointmentStatusType.Late.getValue(), true);
        return map.get(status);
    }

    /**
     * The inverse of getAppointmentStatus. Keys are case-sensitive and exact, so "free" must be
     * lower-case, and "being seen" returns null.
     */
    public static Integer getAppointmentStatusEnum(String status) {
        Map<String, Integer> map = new HashMap<>();
        map.put("Arrived", PublicEnum.AppointmentStatusType.Arrived.getValue());
        map.put("Being Seen", PublicEnum.AppointmentStatusType.BeingSeen.getValue());
        map.put("Confirmed", PublicEnum.AppointmentStatusType.Confirmed.getValue());
        map.put("free", PublicEnum.AppointmentStatusType.FreeSlots.getValue());
        map.put("Seen", PublicEnum.AppointmentStatusType.Seen.getValue());
        map.put("Did Not Attend", PublicEnum.AppointmentStatusType.DidNotAttend.getValue());
        map.put("Late", PublicEnum.AppointmentStatusType.Late.getValue());
        return map.get(status);
    }

    public static String getAppointmentStatus(int status) {
        Map<Integer, String> map = new HashMap<>();
        map.put(PublicEnum.AppointmentStatusType.Arrived.getValue(), "Arrived");
        map.put(PublicEnum.AppointmentStatusType.BeingSeen.getValue(), "Being Seen");
        map.put(PublicEnum.AppointmentStatusType.Confirmed.getValue(), "Confirmed");
        map.put(PublicEnum.AppointmentStatusType.FreeSlots.getValue(), "free");
        map.put(PublicEnum.AppointmentStatusType.Seen.getValue(), "Seen");
        map.put(PublicEnum.AppointmentStatusType.DidNotAttend.getValue(), "Did Not Attend");
        map.put(PublicEnum.AppointmentStatusType.Late.getValue(), "Late");
        return map.get(status);
    }

    /**
     * Returns colour resource ids, not colour values, for keys 1 to 16; keys 3 and 6 share blue,
     * and any other key returns null.
     */
    public static Integer getColor(int status) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(1, R.color.accent);
        map.put(2, R.color.aluminum);
        map.put(3, R.color.blue);
        map.put(4, R.color.base);
        map.put(5, R.color.black);
        map.put(6, R.color.blue);
        map.put(7, R.color.purple);
        map.put(8, R.color.green);
        map.put(9, R.color.orange_light);
        map.put(10, R.color.orange);
        map.put(11, R.color.red);
        map.put(12, R.color.darkorange);
        map.put(13, R.color.darkblue);
        map.put(14, R.color.darkpurple);
        map.put(15, R.color.darkgreen);
        map.put(16, R.color.darkred);
        return map.get(status);
    }

    /**
     * A "#rrggbb" string for each of the seven statuses, or null for any other code.
     */
    public static String getAppointmentStatusColor(int status) {
        Map<Integer, String> map = new HashMap<>();
        map.put(PublicEnum.AppointmentStatusType.Arrived.getValue(), "#1e2c98");
        map.put(PublicEnum.AppointmentStatusType.BeingSeen.getValue(), "#9b42f4");
        map.put(PublicEnum.AppointmentStatusType.Confirmed.getValue(), "#85202c");
        map.put(PublicEnum.AppointmentStatusType.FreeSlots.getValue(), "#2a8e48");
        map.put(PublicEnum.AppointmentStatusType.Seen.getValue(), "#fec7d9");
        map.put(PublicEnum.AppointmentStatusType.DidNotAttend.getValue(), "#050505");
        map.put(PublicEnum.AppointmentStatusType.Late.getValue(), "#f5ee40");
        return map.get(status);
    }

    /**
     * Only three-letter names match, in any case: "Mon" gives 1, while "Monday" gives null. Sunday
     * is 0, and a null day throws.
     */
    public static Integer getDayOfWeek(String day) {
        Map<String, Integer> map = new HashMap<>();
        map.put("sun", 0);
        map.put("mon", 1);
        map.put("tue", 2);
        map.put("wed", 3);
        map.put("thu", 4);
        map.put("fri", 5);
        map.put("sat", 6);
        return map.get(day.toLowerCase());
    }

    /**
     * Male and Female both give 5, and Unspecified gives 3. Keys are case-sensitive, and any other
     * value, null included, throws when the null result is unboxed to int.
     */
    public static int getTitle(String gender) {
        Map<String, Integer> map = new HashMap<>();
        map.put("Male", 5);
        map.put("Female", 5);
        map.put("Unspecified", 3);
        return map.get(gender);
    }

    /**
     * Mr, Master and Dr give 0; Mrs, Ms and Miss give 1. Any other title throws when the null
     * result is unboxed.
     */
    public static int getGender(String title) {
        Map<String, Integer> map = new HashMap<>();
        map.put("Mr", 0);
        map.put("Mrs", 1);
        map.put("Ms", 1);
        map.put("Miss", 1);
        map.put("Master", 0);
        map.put("Dr", 0);
        return map.get(title);
    }

    /**
     * Index 0 is Sunday. {false,true,true,false,false,false,false} gives "Monday,Tuesday",
     * comma-joined with no spaces, which is the form getDaysString expects. An array longer than
     * seven or a null entry throws, and no true entries give "".
     */
    public static String getSelectedDaysString(Boolean[] days) {
        String selectedDays = "";
        String[] dayNames = new String[]{"Sunday","Monday","Tuesday","Wednesday", "Thursday", "Friday", "Saturday"};
        ArrayList<String> daysAdded = new ArrayList<>();
        for(int i=0; i<days.length; i++) {
            if(days[i]) {
                daysAdded.add(dayNames[i]);
            }
        }
        selectedDays = TextUtils.join(",", daysAdded);
        return selectedDays;
    }

    /**
     * Exact-string lookup in both full and two-letter forms. "Monday,Tuesday" gives "Monday -
     * Tuesday", and a full week gives "Monday - Sunday" whether Sunday comes first or last. Any
     * combination not listed returns null.
     */
    public static String getDaysString(String days) {
        Map<String, String> map = new HashMap<>();
        map.put("Sunday", "Sunday");
        map.put("Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday", "Monday - Sunday");
        map.put("Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday", "Monday - Sunday");
        map.put("Monday,Tuesday,Wednesday,Thursday,Friday,Saturday", "Monday - Saturday");
        map.put("Monday,Tuesday,Wednesday,Thursday,Friday", "Monday - Friday");
        map.put("Monday,Tuesday,Wednesday,Thursday", "Monday - Thursday");
        map.put("Monday,Tuesday,Wednesday", "Monday - Wednesday");
        map.put("Monday,Tuesday", "Monday - Tuesday");
        map.put("Monday,Wednesday,Thursday,Friday,Saturday", "Monday, Wednesday - Saturday");
        map.put("Sunday,Monday,Tuesday,Wednesday,Friday,Saturday", "Sunday - Wednesday, Friday, Saturday");
        map.put("Wednesday,Thursday,Saturday", "Wednesday, Thursday, Saturday");
        map.put("Sunday,Tuesday,Wednesday,Thursday,Friday,Saturday", "Sunday, Tuesday - Saturday");
        map.put("Friday,Saturday", "Friday - Saturday");
        map.put("Friday,Saturday,Sunday", "Friday - Sunday");

        map.put("Su", "Sunday");
        map.put("Su,Mo,Tu,We,Th,Fr,Sa", "Monday - Sunday");
        map.put("Mo,Tu,We,Th,Fr,Sa,Su", "Monday - Sunday");
        map.put("Mo,Tu,We,Th,Fr,Sa", "Monday - Saturday");
        map.put("Mo,Tu,We,Th,Fr", "Monday - Friday");
        map.put("Mo,Tu,We,Th", "Monday - Thursday");
        map.put("Mo,Tu,We", "Monday - Wednesday");
        map.put("Mo,Tu", "Monday - Tuesday");
        map.put("Mo,We,Th,Fr,Sa", "Monday, Wednesday - Saturday");
        map.put("Su,Mo,Tu,We,Fr,Sa", "Sunday - Wednesday, Friday, Saturday");
        map.put("We,Th,Sa", "Wednesday, Thursday, Saturday");
        map.put("Su,Tu,We,Th,Fr,Sa", "Sunday, Tuesday - Saturday");
        map.put("Fr,Sa", "Friday - Saturday");
        map.put("Fr,Sa,Su", "Friday - Sunday");

        return map.get(days);
    }

    /**
     * data and its staff profile must be non-null. First "Ann", no middle name and last "Lee" join
     * to "Ann  Lee", which becomes "Ann Lee".
     */
    public static String getUserFullName(LoginDataModel data) {
        String[] nameParts = {
                StringUtils.defaultString(data.getStaffProfileModel().getFirstName()),
                StringUtils.defaultString(data.getStaffProfileModel().getMiddleName()),
                StringUtils.defaultString(data.getStaffProfileModel().getLastName())
        };
        // Missing name parts join as empty text; repeated spaces from empty parts are collapsed
        // to one.
        return removeLeadingSpaces(TextUtils.join(" ", nameParts).trim());
    }

    /**
     * "9.00 am to 5 pm" loses its spaces ("9.00amto5pm") and dots, is upper-cased ("900AMTO5PM"),
     * then becomes "900AM - 5PM" and finally "900 AM - 5 PM". Every "TO" in the text is replaced,
     * not only the separator.
     */
    public static String manageTimingSpaces(String time) {
        String returnTime = time.replaceAll(" ", "");
        do {
            returnTime = returnTime.replaceAll(" ", "");
        } while(returnTime.contains(" "));
        returnTime = returnTime.replaceAll("\\.", "").toUpperCase();
        returnTime = returnTime.replaceAll("TO", " - ");
        returnTime = returnTime.replaceAll("AM", " AM");
        returnTime = returnTime.replaceAll("PM", " PM");

        return returnTime;
    }

    /**
     * Collapses every run of spaces anywhere to one space, e.g. "a   b" to "a b"; it does not trim
     * the ends.
     */
    public static String removeLeadingSpaces(String str) {
        return str.replaceAll("( )+", " ");
    }

    @SuppressWarnings("all")
    public static String removeLeadingCommas(String str) {
        String newStr = str;
        // Removes literal "null" entries, then merges runs of commas, e.g.
        // "null,a,null,null,,b," becomes "a, b".
        if(newStr.contains("null"))
            newStr = newStr.replaceAll("(^|,)null(?=,|$)", "$1");

        // Once runs are merged, at most one comma can sit at each end, so a single substring per
        // end is enough.
        newStr = newStr.replaceAll(",{2,}", ",");
        if(newStr.startsWith(",")) {
            newStr = newStr.substring(1, newStr.length());
        }
        if(newStr.endsWith(",")) {
            newStr = newStr.substring(0, newStr.length() - 1);
        }

        // The comma-and-space separator is added last, after trimming, so no stray ", " can be
        // left at either end.
        if(newStr.contains(",")) {
            newStr = newStr.replaceAll(",", ", ");
        }
        return newStr;
    }

    /**
     * The OS version is the API level as text, e.g. "29", and the MAC comes from getMacAddr.
     */
    public static DeviceDetails deviceDetails() {
        DeviceDetails deviceDetails = new DeviceDetails();
        deviceDetails.setModelNumber(Build.MODEL);
        deviceDetails.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        deviceDetails.setMacAddress(getMacAddr());

        return deviceDetails;
    }

    /**
     * Only the interface named wlan0 is read. It gives "" when that interface has no hardware
     * address, and the fixed string below when there is no wlan0 or an exception is thrown.
     */
    private static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    // Two hex digits per byte, so byte 0x0A appears as "0a".
                    macAddress.append(String.format("%02x", b & 0xFF) + ":");
                }

                // Drops the colon after the last byte, so six bytes give "aa:bb:cc:dd:ee:ff".
                if (macAddress.length() > 0) {
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * If the package lookup or a put fails, the error is printed and the request still goes out
     * with whatever fields were already set. Exceptions and failures from the call are ignored.
     */
    public static void executeVersionCheckAPI(final Context context) {
        JSONObject params = new JSONObject();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            params.put("VersionName", versionName);
            params.put("VersionCode", versionCode);
            params.put("DeviceType", "Android");
            params.put("AppName", "DoctorAppointmentApp");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Api(context, new ApiListener() {

            @Override
            public void onSuccess(String response) {
                // The flag is reset on every success, before deciding whether to show anything.
                MySingleton.getInstance().setShownVersionMsg(false);
                // Only a non-empty reply other than "null" (case-insensitive) is treated as a
                // message to show.
                if(response != null && response.length() >= 1 && !response.equalsIgnoreCase("null")) {
                    showErrDialog(response, context);
                }
            }

            @Override
            public void onException() {

            }

            @Override
            public void onFail(String message) {

            }
        }, "CheckAppVersion", params, null);
    }

    /**
     * The server's reply is the dialog text. Update opens the store, and Cancel does nothing.
     */
    private static void showErrDialog(String msg, final Context context) {
        new MyCustom_AlertDialog().pop_Alert_Custom_CallBack(context,
                msg,
                true, context.getString(R.string.btn_text_update),
                context.getString(R.string.btn_text_cancel), new DialogListener() {

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onYes() {
                        launchGooglePlayStore(context);
                    }

                    @Override
                    public void onNo() {

                    }
                });
    }

    /**
     * The package name comes from the application instance, not from context. The market: link is
     * tried first, and the web page is used when no app handles it.
     */
    private static void launchGooglePlayStore(Context context) {
        String appPackageName = MyApplication.getInstance().getPackageName();

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
