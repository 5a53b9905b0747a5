/*
 * A screen that moves one existing appointment into a free slot chosen on another screen. onCreate
 * records which list opened it and shows the passed appointment's start as fixed text. Tapping the
 * reschedule date or time opens the slot list, and its result fills the new date, end and location
 * and the slot's appointment id. Done, from the button or the menu, runs isValidFields and then
 * sends the old id, new id and comment to the server. Validation writes the comment field that the
 * request reads, so it must run first; success broadcasts a local event picked by origin and
 * closes the screen.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.model.FreeTimesModel;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RescheduleSingleAppointmentActivity extends AppCompatActivity
        implements View.OnClickListener {
    private Context context;
    private Button buttonDone;
    //Widowns details field
    private TextView textViewStartDate;
    private TextView textViewStartTime;
    private TextView textViewRescheduleDate;
    private TextView textViewRescheduleTime;
    private TextView textViewEndDate;
    private TextView textViewEndTime;
    private TextView textViewClinicLocation;
    private EditText editTextComment;
    //per slot reschedule
    private View viewSeparator;
    /**
     * The slot-count row and its separator are hidden in initViews, so the spinner filled in
     * setupScreen is never shown and no slot count is sent.
     */
    private LinearLayout lltNoOfSlots;
    private Spinner spinnerNoOfSlots;
    private String noOfSlots;

    //Appointments Details
    private String appointmentId;
    /*-----------------Booking details--------------------------------*/
    private String rescheduleAppointmentId;
    /*-------------------Common details-------------------------------*/
    private String appointmentStartTime;
    private String appointmentRescheduleTime;
    private String appointmentEndTime;
    /**
     * Set only at the end of a successful isValidFields, and sent as the request's purpose.
     */
    private String comments;
    private String clinicLocation;

    private Api api;
    /**
     * Cleared in onPause and set again in onResume; onFail and onException check it so no dialog
     * is shown on a paused screen.
     */
    private Boolean IS_ACTIVITY_EXIST = true;
    private MyDateUtil myDateUtil = new MyDateUtil();
    /**
     * Request codes let onActivityResult tell a calendar result from a slot-list result.
     */
    private final int REQUEST_CODE_CALENDER = 1035;
    private final int REQUEST_VIEW_SLOTS_ACTIVITY = 1141;

    //others
    private Byte CALENDER_REQUEST_BY_START_DATE = 1;
    private Byte CALENDER_REQUEST_BY_RESCHEDULE_DATE = 2;
    /**
     * Says which date and time pair a calendar result should fill; stays null until a start field
     * is tapped.
     */
    private Byte calenderRequestedBy;
    /**
     * At most one of these origin flags is true; they choose the broadcast sent on success and are
     * forwarded to the slot list.
     */
    private boolean IS_FROM_DIARY = false;
    private boolean IS_FROM_TODAY_APPOINTMENTS = false;
    /**
     * Integer.MIN_VALUE marks that no appointment was passed; otherwise it is parsed from a string
     * extra.
     */
    private int adaptorPosition;
    private AppointList appointList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reschedule_appointment);
        context = RescheduleSingleAppointmentActivity.this;
        IS_ACTIVITY_EXIST = true;
        setupToolbar();
        // initViews must run before initListener and setupScreen, because both use the views it
        // looks up.
        initViews();
        initListener();
        setupScreen();
        IS_FROM_TODAY_APPOINTMENTS = false;
        IS_FROM_DIARY = false;
        // Origin values other than the two known ones leave both flags false, so success then just
        // closes the screen without a broadcast.
        if (getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("diaryFragment")) {
            IS_FROM_DIARY = true;
        } else if (getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("todayFragment")) {
            IS_FROM_TODAY_APPOINTMENTS = true;
        }

        // Runs after initListener because it removes the start-field listeners set there when an
        // appointment was passed.
        displayFetchedIntentData();
    }

    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_reschedule_appointment));
    }

    private void initListener() {
        textViewStartDate.setOnClickListener(this);
        textViewStartTime.setOnClickListener(this);
        textViewRescheduleDate.setOnClickListener(this);
        textViewRescheduleTime.setOnClickListener(this);
        buttonDone.setOnClickListener(this);

    }

    private void initViews() {
        lltNoOfSlots = (LinearLayout) findViewById(R.id.lltNoOfSlot);
        viewSeparator = (View) findViewById(R.id.textViewSeparator);
        lltNoOfSlots.setVisibility(View.GONE);
        viewSeparator.setVisibility(View.GONE);

        spinnerNoOfSlots = (Spinner) findViewById(R.id.spinnerNoOfSlots);
        textViewStartDate = (TextView) findViewById(R.id.textViewStartDate);
        textViewStartTime = (TextView) findViewById(R.id.textViewStartTime);
        textViewRescheduleDate = (TextView) findViewById(R.id.textViewRescheduleDate);
        textViewRescheduleTime = (TextView) findViewById(R.id.textViewRescheduleTime);
        textViewEndDate = (TextView) findViewById(R.id.textViewEndDate);
        textViewEndTime = (TextView) findViewById(R.id.textViewEndTime);
        textViewClinicLocation = (TextView) findViewById(R.id.textViewClinicLocation);
        editTextComment = (EditText) findViewById(R.id.editTextComment);
        buttonDone = (Button) findViewById(R.id.buttonSave);
    }

    private void setupScreen() {
        // Fills the slot-count spinner from a string-array resource; the row holding it stays
        // hidden.
        ArrayAdapter<CharSequence> spinnerNoOfSlotsAdapter = ArrayAdapter.createFromResource(this, R.array.reschedule_no_of_slots_array, R.layout.my_spinner_item);
        spinnerNoOfSlotsAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerNoOfSlots.setAdapter(spinnerNoOfSlotsAdapter);
    }

    @Override
    public void onClick(View v) {
        // Start fields reach the calendar only when no appointment was passed, since
        // displayFetchedIntentData removes their listeners otherwise.
        if (v == textViewStartDate || v == textViewStartTime) {
            calenderRequestedBy = CALENDER_REQUEST_BY_START_DATE;
            openCalenderActivity();
        } else if (v == textViewRescheduleDate || v == textViewRescheduleTime) {
            // Reschedule date and time do not open the calendar; the new time is taken only from a
            // slot picked in the slot list.
            openViewSlotsScreen();
        } else if (v == buttonDone) {
            actForRescheduleAppointments();
        }
    }

    private void openViewSlotsScreen() {
        Intent intent = new Intent(RescheduleSingleAppointmentActivity.this, ViewAllSlotsActivity.class);
        intent.putExtra("fromScreen", "RescheduleAppointmentActivity");
        if (IS_FROM_DIARY || IS_FROM_TODAY_APPOINTMENTS) {
            // The launching origin is passed on unchanged so the slot list knows which list
            // started this flow.
            intent.putExtra("fromActivity", getIntent().getStringExtra("fromActivity"));
        }
        startActivityForResult(intent, REQUEST_VIEW_SLOTS_ACTIVITY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_done:
                // The menu Done item reuses the button's click path, so both routes run the same
                // validation and request.
                buttonDone.callOnClick();
                break;
            case android.R.id.home:
                gotoBackScreen();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void gotoBackScreen() {
        finish();
    }

    @Override
    protected void onPause() {
        IS_ACTIVITY_EXIST = false;
        KeyboardUtils.hide_keyboard(RescheduleSingleAppointmentActivity.this);
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_ACTIVITY_EXIST = true;
    }

    private void openCalenderActivity() {
        Intent intent = new Intent(RescheduleSingleAppointmentActivity.this, CalenderActivity.class);
        // The date and time shown now are passed so the calendar can open on them; an unset
        // request source returns without opening anything.
        if (calenderRequestedBy == CALENDER_REQUEST_BY_START_DATE) {
            intent.putExtra("date", textViewStartDate.getText().toString());
            intent.putExtra("time", textViewStartTime.getText().toString());
        } else if (calenderRequestedBy == CALENDER_REQUEST_BY_RESCHEDULE_DATE) {
            intent.putExtra("date", textViewRescheduleDate.getText().toString());
            intent.putExtra("time", textViewRescheduleTime.getText().toString());
        } else {
            return;
        }

        startActivityForResult(intent, REQUEST_CODE_CALENDER);
    }

    private void displayCalenderOutput(Intent data) {
        // These defaults apply only when the calendar result lacks an extra.
        int year = data.getIntExtra("year", 2017);
        int month = data.getIntExtra("month", 1);
        int day = data.getIntExtra("day", 1);
        int hours = data.getIntExtra("hours", 9);
        int minutes = data.getIntExtra("minutes", 0);

        // The result goes to whichever pair openCalenderActivity was opened for, read from
        // calenderRequestedBy.
        if (calenderRequestedBy == CALENDER_REQUEST_BY_START_DATE) {
            textViewStartDate.setText(getDispDate(year, month, day, "dd-MM-yyyy"));
            textViewStartTime.setText(getDispTime(hours, minutes, "hh:mm aa"));
        } else if (calenderRequestedBy == CALENDER_REQUEST_BY_RESCHEDULE_DATE) {
            textViewRescheduleDate.setText(getDispDate(year, month, day, "dd-MM-yyyy"));
            textViewRescheduleTime.setText(getDispTime(hours, minutes, "hh:mm aa"));
        }

    }

    public static String getDispTime(int hours, int minutes, String dispFormat) {

        // Parts are not zero-padded: hours 9 and minutes 5 give "9:5", which is then handed to
        // MyDateUtil with the "HH:mm" pattern.
        String time = hours + ":" + minutes;
        // A new MyDateUtil is made here because a static method cannot use the instance field.
        MyDateUtil myDateUtil = new MyDateUtil();
        return myDateUtil.formatDateTime(time, "HH:mm", dispFormat);
    }

    public static String getDispDate(int year, int month, int day, String dispFormat) {

        // Year, month and day are joined with dashes and no padding, then converted from
        // "yyyy-MM-dd" into the requested display pattern.
        String date = year + "-" + month + "-" + day;
        MyDateUtil myDateUtil = new MyDateUtil();
        return myDateUtil.formatDateTime(date, "yyyy-MM-dd", dispFormat);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CALENDER) {
            // The view update is posted to the main thread's message queue, so it runs after
            // onActivityResult has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    displayCalenderOutput(data);
                }
            });

        } else if (resultCode == RESULT_OK && requestCode == REQUEST_VIEW_SLOTS_ACTIVITY) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // A slot-list result with no "slotDetail" extra changes nothing.
                    if (data.getSerializableExtra("slotDetail") != null) {
                        fetDisplaySelectedSlotDetails(data);
                    }
                }
            });
        }
    }

    private void fetDisplaySelectedSlotDetails(Intent data) {
        if (data.getSerializableExtra("slotDetail") != null) {
            FreeTimesModel freeTimesModel = (FreeTimesModel) data.getSerializableExtra("slotDetail");
            if (freeTimesModel != null) {
                // Start and end arrive as "yyyy-MM-dd'T'HH:mm:ss" strings; each is split into a
                // display date and a 12-hour time with an AM/PM marker.
                textViewRescheduleDate.setText(myDateUtil.formatDateTime(freeTimesModel.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy"));
                textViewEndDate.setText(myDateUtil.formatDateTime(freeTimesModel.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy"));
                textViewRescheduleTime.setText(myDateUtil.formatDateTime(freeTimesModel.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa"));
                textViewEndTime.setText(myDateUtil.formatDateTime(freeTimesModel.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa"));
                textViewClinicLocation.setText(freeTimesModel.getAppointmentLocation());
                // The chosen slot is identified by an appointment id, which is sent as
                // newAppointmentId; isValidFields refuses to continue while it is null or empty.
                rescheduleAppointmentId = freeTimesModel.getAppointmentId();
            }
        }
    }

    private void displayFetchedIntentData() {
        adaptorPosition = Integer.MIN_VALUE;
        appointList = getIntent().getParcelableExtra("appointmentDetails");
       String startDateText = "";
       String startTimeText = "";
        appointmentId = "";
        if (appointList != null) {
            // The position comes as a string extra and is parsed only when an appointment was
            // passed.
            adaptorPosition = Integer.parseInt(getIntent().getStringExtra("adaptorPosition"));
            appointmentId = appointList.getAppointmentId();
            startDateText = myDateUtil.formatDateTime(appointList.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy", null);
            startTimeText = myDateUtil.formatDateTime(appointList.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa", null);
            textViewStartDate.setText(startDateText);
            textViewStartTime.setText(startTimeText);
            // With an appointment present, the start date and time are fixed and cannot be changed
            // through the calendar.
            textViewStartDate.setOnClickListener(null);
            textViewStartTime.setOnClickListener(null);
        }
    }

    private void actForRescheduleAppointments() {
        KeyboardUtils.hide_keyboard(RescheduleSingleAppointmentActivity.this);
        // Nothing is sent when validation fails; isValidFields has already shown the alert that
        // explains why.
        if (isValidFields()) {
            executeRescheduleAppointmentService();
        }
    }

    private void executeRescheduleAppointmentService() {

        JSONObject jsonObject = new JSONObject();
        try {
            // appointmentId is an empty string when no appointment was passed.
            jsonObject.put("oldAppointmentId", appointmentId);
            jsonObject.put("newAppointmentId", rescheduleAppointmentId);
            // comments holds the trimmed text stored by isValidFields.
            jsonObject.put("purpose", comments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is handed to Api under the operation name "RescheduleAppointment_New" with
        // this JSON body; results come back through the three listener methods.
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String response) {
                // The callbacks may arrive after onPause. The reschedule is already applied then,
                // so the broadcast and finish still happen; only a destroyed screen drops them.
                if (isDestroyed()) {
                    return;
                }
                Toast.makeText(context, context.getString(R.string.msg_appointment_rescheduled), Toast.LENGTH_SHORT).show();
                Intent intent = null;
                // Today's list takes priority over the diary when choosing the broadcast action
                // name.
                if (IS_FROM_TODAY_APPOINTMENTS) {
                    intent = new Intent("todayAppointmentRescheduled");
                } else if (IS_FROM_DIARY) {
                    intent = new Intent("diaryAppointmentRescheduled");
                }
                if (intent != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }


                finish();
            }

            @Override
            public void onFail(String failureResponse) {
                // Failures reported while the screen is paused are dropped without a dialog.
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, failureResponse);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "RescheduleAppointment_New", jsonObject, null);

    }

    private boolean isValidFields() {
        String startDateTime = textViewStartDate.getText().toString().trim() + " " + textViewStartTime.getText().toString().trim();
        // The displayed "dd-MM-yyyy" date and "hh:mm aa" time are joined with a space and
        // converted to "MM-dd-yyyy hh:mm:ss aa" for the checks below.
        appointmentStartTime = myDateUtil.formatDateTime(startDateTime, "dd-MM-yyyy hh:mm aa", "MM-dd-yyyy hh:mm:ss aa");
        Boolean validStarTime = myDateUtil.isValidDate(appointmentStartTime, "MM-dd-yyyy hh:mm:ss aa");
        if (!validStarTime) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_start_time));
            return false;
        } else if (validStarTime) {
            String currDateTime = myDateUtil.getCurrDateTime("MM-dd-yyyy hh:mm:ss aa", null);
            // The start is compared against the current date and time, taken in the same pattern,
            // and a failing check stops the request with its own message.
            Boolean isTodayOrNextDateTIme = myDateUtil.validTodayAndNextDate(appointmentStartTime, currDateTime, "MM-dd-yyyy hh:mm:ss aa");
            if (!isTodayOrNextDateTIme) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_valid_reschedule_star_time));
                return false;
            }
        }

        // A slot must have been picked in the slot list before the request can go out.
        if (rescheduleAppointmentId == null || rescheduleAppointmentId.length() < 1) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_valid_reschedule_time));
            return false;

        }
        // Stored only once every check has passed, so it is ready when
        // executeRescheduleAppointmentService builds the body.
        comments = CommonFunctions.removeLeadingSpaces(editTextComment.getText().toString().trim());
        return true;

    }

}
