package com.dalmeza.appointment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmeza.appointment.activity.LoginActivity;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.network.api.Api;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backendstub.BackendServer;

/**
 * What the tests share: a fresh backend replacement on 127.0.0.1 for each test with the app pointed
 * at it, waiting for answers on the main looper, and signing in through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The seeded account (stubs/backend/backendstub/seed.json). */
    public static final String EMAIL = "doctor@riverside.example", PASSWORD = "Clinic@123", ACCESS_CODE = "482915";
    /** The app's request times. */
    public static final DateTimeFormatter AM_PM = DateTimeFormatter.ofPattern("MM-dd-yyyy hh:mm:ss a", Locale.US);

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("appointment.api.base", backend.baseUrl());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        // The broadcast manager outlives a test's Application: the next test starts without this one's receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there); fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Pauses the screen until its answer is in (the condition holds), then resumes it. */
    public static void answerWhilePaused(ActivityController<?> screen, BooleanSupplier answered) {
        screen.pause();
        waitFor(answered);
        screen.resume();
    }

    /** Calls the backend through the app's own Api: "ok:<data>", "fail:<message>" or "exception". */
    public static String call(Activity context, String apiName, JSONObject body) {
        final String[] result = new String[1];
        new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String data) {
                result[0] = "ok:" + data;
            }

            @Override
            public void onFail(String message) {
                result[0] = "fail:" + message;
            }

            @Override
            public void onException() {
                result[0] = "exception";
            }
        }, apiName, body, null);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Calls the backend through the app's own Api and checks that it succeeded; returns the data. */
    public static String callOk(Activity context, String apiName, JSONObject body) {
        String answer = call(context, apiName, body);
        assertTrue(answer, answer.startsWith("ok:"));
        return answer.substring(3);
    }

    /** Adds free slots between two "MM-dd-yyyy hh:mm:ss aa" times. */
    public static void addSlots(Activity context, String start, String end) throws Exception {
        callOk(context, "AddFreeSlots", new JSONObject().put("AppointmentStart", start).put("AppointmentEnd", end)
                .put("DoctorRecordId", "DOC-3001").put("Location", "Room 1, Ground Floor"));
    }

    /** Books 15 minutes from start for the named patient. */
    public static void book(Activity context, String name, String purpose, LocalDateTime start) throws Exception {
        callOk(context, "AddAppointment", new JSONObject().put("AppointmentId", "").put("DoctorRecordId", "DOC-3001")
                .put("AppointmentStart", start.format(AM_PM)).put("AppointmentEnd", start.plusMinutes(15).format(AM_PM))
                .put("AppointmentPatientName", name).put("AppointmentPurpose", purpose).put("Location", "Room 1, Ground Floor"));
    }

    /** Taps the booking screen's name and answers its patient search with a new name, as Add Patient does. */
    public static void newName(Activity booking, String name) {
        booking.findViewById(R.id.textViewName).performClick();
        Intent search = shadowOf(booking).getNextStartedActivityForResult().intent;
        shadowOf(booking).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("newPatientName", name));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The message of the app's alert dialog shown last, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(R.id.textViewMessage);
        return message == null ? null : message.getText().toString();
    }

    /** Fills the login screen, each access-code digit at the position its label asks for, and taps login. */
    public static void typeLogin(Activity login, String email, String password, String accessCode, boolean terms) {
        ((EditText) login.findViewById(R.id.editTextEmailId)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        int[] labels = {R.id.textViewLabelAccessCode1, R.id.textViewLabelAccessCode2, R.id.textViewLabelAccessCode3};
        int[] values = {R.id.editTextValueAccessCode1, R.id.editTextValueAccessCode2, R.id.editTextValueAccessCode3};
        for (int i = 0; i < 3; i++) {
            String label = ((TextView) login.findViewById(labels[i])).getText().toString();
            int position = Integer.parseInt(label.replaceAll("(?s)^\\D*(\\d).*$", "$1"));
            ((EditText) login.findViewById(values[i])).setText(accessCode.isEmpty() ? "" : accessCode.substring(position - 1, position));
        }
        ((CheckBox) login.findViewById(R.id.checkboxTermsCondition)).setChecked(terms);
        ((Button) login.findViewById(R.id.buttonLogin)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in with the seeded account through the login screen; returns the Intent of the home screen it opens. */
    public static Intent signIn() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, EMAIL, PASSWORD, ACCESS_CODE, true);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
