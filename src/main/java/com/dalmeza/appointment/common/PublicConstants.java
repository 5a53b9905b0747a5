/*
 * Holds app-wide constants: a network timeout and result codes, the API base address with three
 * controller paths and the action names used under them, response field keys, length limits, date
 * and time patterns, and shift end times. Every member is public static final, so the int, boolean
 * and String values are compile-time constants inlined into callers, while the Byte ones are boxed
 * objects. The patterns use java.text date letters: MM is month, mm minute, HH a 24-hour hour, and
 * hh a 12-hour hour that needs aa to tell AM from PM.
 */
package com.dalmeza.appointment.common;

public class PublicConstants {

    /**
     * 30000 milliseconds is 30 seconds.
     */
    public static final int NETWORK_CONNECTION_TIMEOUT_MILLISECOND = 30000;
    /**
     * Result codes: 0 means success, 1 means failure.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    public static final String PERSISTANCE_FILE_NAME = "EventUsClinic";

//Api Request Response Const
    public static final String API_BASE_URL = "https://api.example/apidocmob";

    /**
     * The controller path ends with a slash, so appending an action name such as API_LOGIN yields
     * the full endpoint.
     */
    public static final String API_SUB_URL_USER_LOGIN = API_BASE_URL + "/api/UserLogin/";
    public static final String API_LOGIN = "UserLogin";
    public static final String API_VERSION_CHECK = "CheckAppVersion";
    public static final String API_ACCEPT_TERMS_CONDITION = "AcceptTermsCondition";
    public static final String API_FORGET_PASSWORD = "ResetPasswordAndAccessCode";
    public static final String API_CHANGE_PASSWORD = "ChangePassword";
    public static final String API_CHANGE_ACCESS_CODE = "ChangeAccessCode";
    public static final String API_REFRESH_TOKEN = "RefreshLogin";

    public static final String API_SUB_URL_DOCTOR = API_BASE_URL + "/api/Doctor/";
    public static final String API_GET_PROFILE_CONFIGURATION = "GetProfileConfiguration";
    public static final String API_GET_PATIENT_PROFILE = "GetPatientProfile";
    public static final String API_UPDATE_PROFILE = "UpdateDoctorProfile";
    public static final String API_UPDATE_PATIENT_PROFILE = "UpdatePatientProfile";
    public static final String API_ANALYTICS = "GetAppointmentsAnalytics";
    public static final String API_SEARCH_PATIENT = "SearchPatient";
    public static final String API_ADD_PATIENT = "AddPatient";

    public static final String API_SUB_URL_APPOINTMENT = API_BASE_URL + "/api/Appointment/";
    public static final String API_ADD_APPOINTMENT = "AddAppointment";
    public static final String API_SCHEDULE_APPOINTMENT = "ScheduleAppointment";
    /**
     * The singular constant holds the _New action name and the plural one holds the plain name;
     * keep the two distinct.
     */
    public static final String API_RESCHEDULE_APPOINTMENT = "RescheduleAppointment_New";
    public static final String API_RESCHEDULE_APPOINTMENTS = "RescheduleAppointment";
    public static final String API_GET_APPOINTMENT_LIST = "GetAppointments";
    public static final String API_GET_APPOINTMENT_LIST_BY_TYPE = "GetAppointmentsByType";
    public static final String API_CANCEL_APPOINTMENT = "CancelAppointment";
    public static final String API_UPDATE_STATUS = "UpdateAppointmentStatus";
    public static final String API_ADD_FREE_SLOTS = "AddFreeSlots";
    public static final String API_DELETE_FREE_SLOTS = "DeleteAppointmentSlots";

    /**
     * Prefixes end in a space, so a detail appended after them reads, for example, "Other Response
     * Code: 500".
     */
    public static final String API_RESPONSE_EXCEPTION_STRING = "Exception: ";
    public static final String API_RESPONSE_CODE_STRING = "Other Response Code: ";
    /**
     * Keys for a response's message text and success flag.
     */
    public static final String API_MSG_PARAMETER = "message";
    public static final String API_SUCCESS_PARAMETER = "success";

    public static final String API_AUTHORIZED_USER_EMAIL = "test.user@example.example";
    public static final String API_AUTHORIZED_USER_PASSWORD = "PASSWORD_PLACEHOLDER";

    public static final String VERSION_FOR_APP_TYPE = "DoctorAppointmentApp";

    /**
     * Logging switch; false turns logging off.
     */
    public static final boolean SET_LOG = false;
    public static final String MOBILE_APP_USER_TYPE = "Android";
    public static final String USER_TYPE = "Mobile";

    /**
     * These are boxed Byte objects, not byte primitives, so each value must fit in -128 to 127;
     * compare them with equals or after unboxing.
     */
    public static final Byte aByteDiaryNoDays = 1;
    public static final Byte aByteViewSlotsNoDays = 1;
    public static final Byte aByteRecordsNoDays = 6;
    public static final Byte aByteNoSlots = 12;
    /**
     * The access code minimum and maximum are both 6, so an access code must be exactly 6 long,
     * while a password needs at least 6.
     */
    public static final Byte MIN_LENGTH_PASSWORD = 6;
    public static final Byte MIN_LENGTH_ACCESS_CODE = 6;
    public static final Byte MAX_LENGTH_ACCESS_CODE = 6;

    /**
     * With hh and aa, a time of 14:05 shows as "02:05 PM".
     */
    public static final String APPOINTMENT_TIME_FORMAT_DISP = "hh:mm aa";
    /**
     * The quoted T is a literal; with no zone field, parsing uses the formatter's default time
     * zone.
     */
    public static final String APPOINTMENT_TIME_RECEIVE_API = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String APPOINTMENT_DATE_FORMAT_DISP = "dd-MM-yyyy";
    public static final String APPOINTMENT_LIST_DATE_FORMAT_DISP = "dd MMM yyyy";
    public static final String APPOINTMENT_API_DATE_FORMAT = "MM-dd-yyyy hh:mm:ss aa";
    public static final String ANALYTICS_API_REQUEST_DATE_FORMAT = "MM-dd-yyyy";
    public static final String GET_APPOINTMENT_API_DATE_FORMAT = "MM-dd-yyyy";
    public static final String SCHEDULE_API_DATE_FORMAT = "MM-dd-yyyy";
    /**
     * With hh and no aa marker, 14:05 and 02:05 both format as "02:05".
     */
    public static final String SCHEDULE_API_TIME_FORMAT = "hh:mm";
    /**
     * HH here gives a 24-hour clock, unlike the hh in APPOINTMENT_API_DATE_FORMAT.
     */
    public static final String GET_SLOTS_APPOINTMENTS_API_REQUEST_DATE_FORMAT = "MM-dd-yyyy HH:mm:ss";
    public static final String GET_SLOTS_APPOINTMENTS_RECEIVE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * EEEE gives the full weekday name and MMM the short month name, both in the default locale.
     */
    public static final String GET_SLOTS_APPOINTMENTS_DISP_DATE_FORMAT = "EEEE, dd MMM yyyy";
    public static final String GET_SLOTS_APPOINTMENTS_DISP_TIME_FORMAT = "hh:mm aa";
    public static final String START_TIME_FORMAT_DISP = "hh:mm aa";

    /**
     * The display and API date-of-birth patterns are identical, so converting between them leaves
     * the text unchanged.
     */
    public static final String REGISTRATION_DISP_DATE_FORMAT_DOB = "dd-MM-yyyy";
    public static final String REGISTRATION_API_DATE_FORMAT_DOB = "dd-MM-yyyy";
    public static final String NOTIFICATION_TIMESTAMP_RECD = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Each shift end is kept in two spellings, PM and P.M.; the night shift ends at 11:59 PM, one
     * minute before midnight.
     */
    public static final String MORNING_SHIFT_END_TIME = "12:00 PM";
    public static final String MORNING_SHIFT_END_TIME_DOT = "12:00 P.M.";
    public static final String NOON_SHIFT_END_TIME = "05:00 PM";
    public static final String NOON_SHIFT_END_TIME_DOT = "05:00 P.M.";
    public static final String EVENING_SHIFT_END_TIME = "07:00 PM";
    public static final String EVENING_SHIFT_END_TIME_DOT = "07:00 P.M.";
    public static final String NIGHT_SHIFT_END_TIME = "11:59 PM";
    public static final String NIGHT_SHIFT_END_TIME_DOT = "11:59 P.M.";
}
