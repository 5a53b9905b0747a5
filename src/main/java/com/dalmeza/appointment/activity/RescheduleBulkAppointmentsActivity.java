/*
 * Screen that reschedules one appointment: it shows a start date and time, a slot-count spinner
 * and a comment box, checks them, then posts a "RescheduleAppointment" request through Api.
 * onCreate binds the views and listeners, then reads the launching intent. The "fromActivity"
 * extra decides which local broadcast is sent on success, and an "appointmentDetails" parcel
 * prefills the start and locks it. Without that parcel, tapping the date or time opens
 * CalenderActivity, and its result is formatted back into the fields. On Done, isValidFields fills
 * appointmentStartTime, noOfSlots and comments, which executeRescheduleAppointmentService then
 * reads, so validation must run first.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RescheduleBulkAppointmentsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the calendar's result.
     */
    private final int REQUEST_CODE_CALENDER = 1035;

    private Context context;
    private int adaptorPosition;

    private String appointmentId;

    private EditText editTextComment;
    private Button buttonDone;
    private Spinner spinnerNoOfSlots;
    private TextView textViewStartDate;

    private TextView textViewStartTime;

    /**
     * Marks that the calendar was opened for the start date and time; openCalenderActivity and
     * displayCalenderOutput act only when calenderRequestedBy holds this value.
     */
    private Byte CALENDER_REQUEST_BY_START_DATE = 1;
    private Byte calenderRequestedBy;

    private String comments;
    private String noOfSlots;
    private String appointmentStartTime;

    private Api api;
    private AppointList appointList;

    /**
     * Set from the "fromActivity" extra in onCreate; at most one is true, and on success it picks
     * the broadcast action.
     */
    private boolean IS_FROM_DIARY = false;
    private boolean IS_FROM_TODAY_APPOINTMENTS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reschedule_appointment);
        context = this;

        setupToolbar();
        initViews();
        initListener();
        setupScreen();

        IS_FROM_TODAY_APPOINTMENTS = false;
        IS_FROM_DIARY = false;

        // Only "diaryFragment" and "todayFragment" are recognised; an absent or other value leaves
        // both flags false, so a successful reschedule broadcasts nothing.
        if (getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("diaryFragment")) {
            IS_FROM_DIARY = true;

        } else if (getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("todayFragment")) {
            IS_FROM_TODAY_APPOINTMENTS = true;

        }

        // Must run after initViews and initListener, because it fills those views and removes the
        // click listeners initListener attached.
        displayFetchedIntentData();
    }

    private void setupToolbar() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_reschedule_appointment));
    }

    private void initListener() {

        textViewStartDate.setOnClickListener(this);
        textViewStartTime.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
    }

    private void initViews() {
        spinnerNoOfSlots = (Spinner) findViewById(R.id.spinnerNoOfSlots);
        textViewStartDate = (TextView) findViewById(R.id.textViewStartDate);
        textViewStartTime = (TextView) findViewById(R.id.textViewStartTime);
        editTextComment = (EditText) findViewById(R.id.editTextComment);
        buttonDone = (Button) findViewById(R.id.buttonSave);
    }

    private void setupScreen() {

        // The entries come from a string-array resource; isValidFields treats position 0 as no
        // selection.
        ArrayAdapter<CharSequence> noOfSlotsAdapter = ArrayAdapter.createFromResource(this, R.array.reschedule_no_of_slots_array, R.layout.my_spinner_item);
        noOfSlotsAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerNoOfSlots.setAdapter(noOfSlotsAdapter);
    }

    @Override
    public void onClick(View view) {

        // The date and the time field both open the same combined picker.
        if (view == textViewStartDate || view == textViewStartTime) {
            calenderRequestedBy = CALENDER_REQUEST_BY_START_DATE;
            openCalenderActivity();
        } else if (view == buttonDone) {
            actForRescheduleAppointments();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                gotoBackScreen();
                return true;

            case R.id.menu_done:
                // Routes the menu action through the Done button so both paths run the same
                // validation.
                buttonDone.callOnClick();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void gotoBackScreen() {
        finish();
    }

    @Override
    protected void onPause() {
        KeyboardUtils.hide_keyboard(this);
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void openCalenderActivity() {

        Intent intentCalendarActivity = new Intent(this, CalenderActivity.class);

        if (calenderRequestedBy == CALENDER_REQUEST_BY_START_DATE) {

            // Passes the currently shown text so the picker can start from it.
            intentCalendarActivity.putExtra("date", textViewStartDate.getText().toString());
            intentCalendarActivity.putExtra("time", textViewStartTime.getText().toString());

            startActivityForResult(intentCalendarActivity, REQUEST_CODE_CALENDER);

        }
    }

    private void displayCalenderOutput(Intent intent) {

        // If the result lacks an extra, these defaults fill in: year 2017, month 1, day 1, 09:00.
        int year = intent.getIntExtra("year", 2017);
        int month = intent.getIntExtra("month", 1);
        int day = intent.getIntExtra("day", 1);

        int hours = intent.getIntExtra("hours", 9);
        int minutes = intent.getIntExtra("minutes", 0);

        if (calenderRequestedBy == CALENDER_REQUEST_BY_START_DATE) {

            textViewStartDate.setText(getDispDate(year, month, day, "dd-MM-yyyy"));
            textViewStartTime.setText(getDispTime(hours, minutes, "hh:mm aa"));
        }
    }

    public static String getDispTime(int hours, int minutes, String displayFormat) {

        // Builds an unpadded string, e.g. "9:5" for 9 hours 5 minutes, which formatDateTime reads
        // with pattern HH:mm and rewrites in displayFormat.
        String time = hours + ":" + minutes;

        MyDateUtil myDateUtil = new MyDateUtil();
        return myDateUtil.formatDateTime(time, "HH:mm", displayFormat);
    }

    public static String getDispDate(int year, int month, int day, String displayFormat) {

        // Likewise unpadded, e.g. year 2017, month 3, day 7 gives "2017-3-7" for pattern
        // yyyy-MM-dd.
        String date = year + "-" + month + "-" + day;

        MyDateUtil myDateUtil = new MyDateUtil();
        return myDateUtil.formatDateTime(date, "yyyy-MM-dd", displayFormat);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or another request code is ignored, so the fields keep their previous
        // values.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CALENDER) {
            displayCalenderOutput(data);
        }
    }

    private void displayFetchedIntentData() {

        // Integer.MIN_VALUE and an empty id stand for the case where no appointment was passed in.
        adaptorPosition = Integer.MIN_VALUE;
        appointList = getIntent().getParcelableExtra("appointmentDetails");
        appointmentId = "";

        if (appointList != null) {

            // When the parcel is present, the "adaptorPosition" string extra must hold a number,
            // since parseInt throws otherwise.
            adaptorPosition = Integer.parseInt(getIntent().getStringExtra("adaptorPosition"));
            appointmentId = appointList.getAppointmentId();

            MyDateUtil myDateUtil = new MyDateUtil();

            // The stored start uses pattern yyyy-MM-dd'T'HH:mm:ss and is split into the same two
            // display patterns the picker output uses, so isValidFields can parse either source.
            String startDate = myDateUtil.formatDateTime(appointList.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy", null);
            String startTime = myDateUtil.formatDateTime(appointList.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa", null);

            textViewStartDate.setText(startDate);
            textViewStartTime.setText(startTime);

            // The start of a passed-in appointment cannot be changed here
            textViewStartDate.setOnClickListener(null);
            textViewStartTime.setOnClickListener(null);
        }
    }

    private void actForRescheduleAppointments() {

        // Hides the keyboard before any alert dialog or the request can appear.
        KeyboardUtils.hide_keyboard(RescheduleBulkAppointmentsActivity.this);

        if (isValidFields()) {

            executeRescheduleAppointmentService();
        }
    }

    private void executeRescheduleAppointmentService() {

        JSONObject jsonObject = new JSONObject();

        try {
            // Sends the single appointmentId, which is empty when no parcel was passed, under the
            // key AppointmentIDs.
            jsonObject.put("AppointmentIDs", appointmentId);

            jsonObject.put("AppointmentBookFrom", "Android");

            jsonObject.put("AppointmentType", CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Confirmed.getValue()));

            jsonObject.put("DoctorID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            jsonObject.put("ClinicID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());

            // appointmentStartTime was set by isValidFields; upper-casing turns a lower-case
            // marker such as "am" into "AM".
            jsonObject.put("StartDate", appointmentStartTime.toUpperCase());

            jsonObject.put("EndDate", "");

            // TimeSpan is the spinner's displayed text, not its position.
            jsonObject.put("TimeSpan", noOfSlots);
            jsonObject.put("Comments", comments);

            jsonObject.put("IntervalMode", "Slot");

            jsonObject.put("LoginType", "Doctor");
            jsonObject.put("PatientID", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Success shows a toast, may broadcast, and closes the screen; failure or a network
        // exception only shows a dialog, so the user stays on the form and can retry.
        api = new Api(RescheduleBulkAppointmentsActivity.this.context, new ApiListener() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(context, context.getString(R.string.msg_appointment_rescheduled), Toast.LENGTH_SHORT).show();

                Intent intentToSend = null;
                // The today flag is checked first, and the two flags are never both true after
                // onCreate.
                if (IS_FROM_TODAY_APPOINTMENTS) {
                    intentToSend = new Intent("todayAppointmentRescheduled");
                } else if (IS_FROM_DIARY) {
                    intentToSend = new Intent("diaryAppointmentRescheduled");
                }
                if (intentToSend != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentToSend);
                }
                finish();
            }

            @Override
            public void onFail(String errorMessage) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, errorMessage);
            }

            @Override
            public void onException() {
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "RescheduleAppointment", jsonObject, null);
    }

    private boolean isValidFields() {

        // Joins date and time with a space to match the pattern "dd-MM-yyyy hh:mm aa".
        String startDateTime = textViewStartDate.getText().toString().trim() + " " + textViewStartTime.getText().toString().trim();
        // Rewrites the value month-first with seconds, the pattern used both for the checks below
        // and for StartDate in the request.
        appointmentStartTime = new MyDateUtil().formatDateTime(startDateTime, "dd-MM-yyyy hh:mm aa", "MM-dd-yyyy hh:mm:ss aa");

        // A false result, for example from empty or unparseable fields, shows the enter-start-time
        // alert and stops.
        Boolean isDateValid = MyDateUtil.isValidDate(appointmentStartTime, "MM-dd-yyyy hh:mm:ss aa");

        if (!isDateValid) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_start_time));
            return false;

        } else if (isDateValid) {

            // Reads the current time in the same pattern so validTodayAndNextDate compares like
            // with like; a false result shows the reschedule-start alert.
            String currentDateTime = new MyDateUtil().getCurrDateTime("MM-dd-yyyy hh:mm:ss aa", null);
            Boolean isValidAppointment = MyDateUtil.validTodayAndNextDate(appointmentStartTime, currentDateTime, "MM-dd-yyyy hh:mm:ss aa");

            if (!isValidAppointment) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_valid_reschedule_star_time));
                return false;

            }
        }

        // Position 0 counts as no slot count chosen; focus moves to the spinner along with the
        // alert.
        if (spinnerNoOfSlots.getSelectedItemPosition() == 0) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_reschedule_select_no_of_slot));
            spinnerNoOfSlots.requestFocus();
            return false;
        }

        // comments and noOfSlots are stored only after every check passes, just before the request
        // reads them.
        comments = CommonFunctions.removeLeadingSpaces(editTextComment.getText().toString().trim());
        noOfSlots = spinnerNoOfSlots.getSelectedItem().toString();

        return true;
    }
}
