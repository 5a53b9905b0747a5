/*
 * Lets a doctor remove free appointment slots within a chosen start and end date-time, either for
 * one slot handed in by the caller or for a range picked on screen. The date and time fields are
 * filled by the today checkbox, by a separate picker activity whose result comes back through
 * onActivityResult, or from the passed slot. Editing the start recomputes the end from the slot
 * count and slot duration. On Done, validation writes the server-format start and end strings into
 * shared fields, a confirmation dialog follows, and only then is the delete request built from
 * those fields. Network callbacks check a flag cleared in onPause, so nothing touches the screen
 * while the activity is paused.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.callback.DialogListener;
import com.dalmeza.appointment.common.PublicConstants;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.model.FreeTimesModel;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.DateRangeActivity;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.utils.ValidationUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFreeSlotsActivity extends AppCompatActivity implements View.OnClickListener{

    private Context context;
    /**
     * Cleared in onPause and set again in onResume; the load and failure callbacks return early
     * while it is false, so those replies are dropped without a toast or dialog. A successful
     * delete is applied unless the activity is destroyed.
     */
    private Boolean IS_ACTIVITY_EXIST = true;
    private Spinner spinnerNoOfSlot;
    private Button buttonDone;
    private LinearLayout lltClinicLocation, lltNoOfSlot;
    private CheckBox checkBoxToday;

    private TextView textViewStartDate, textViewEndDate, textViewStartTime,
            textViewEndTime;

    /**
     * Request code matched in onActivityResult to recognise results from DateRangeActivity.
     */
    private final int REQUEST_CODE_CALENDER = 1035;
    private Byte CALENDER_REQUEST_BY_START_DATE = 1;
    private Byte CALENDER_REQUEST_BY_END_DATE = 2;
    /**
     * Records which pair of fields opened the picker, CALENDER_REQUEST_BY_START_DATE or
     * CALENDER_REQUEST_BY_END_DATE; openCalenderActivity and displayCalenderOutput both branch on
     * it, and while it is unset the picker is not opened.
     */
    private Byte calenderRequestedBy;
    private Api api;
    /**
     * Set only when the activity was started with a slot detail; otherwise they are still null
     * when the delete request is built.
     */
    private String deleteSlotAppointmentId, deleteSlotAppointmentIdm;

    /**
     * Server-format start and end strings shared by validation, the end-date calculation and the
     * delete request; isValidStartDate and isValidFields overwrite them, so the request carries
     * what was last validated.
     */
    private String appointmentStartTime, appointmentEndTime;
    private MyDateUtil myDateUtil = new MyDateUtil();
    /**
     * Positions of the slot in the caller's list, read from the intent and handed back unchanged
     * in the success result.
     */
    private int sectionIndexDeleteSlot, itemIndexDeleteSlot;
    /**
     * True once a slot detail arrived; it locks the fields, skips the today lookup and makes a
     * successful delete return a result.
     */
    private Boolean IS_FROM_VIEW_SLOT = false;
    /**
     * The spinner reports its initial selection once after the adapter is set; this flag swallows
     * that first call so the end date is not recalculated on load.
     */
    private boolean isOnLoad = true;
    private View viewSeparatorNoOfSlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_delete_free_slots);
        context = this;
        IS_ACTIVITY_EXIST = true;
        // setupToolbar, initViews, initListener and fetDisplaySelectedSlotDetails must run in this
        // order: listeners and slot display use the views initViews looks up, and slot display
        // removes the click listeners initListener has just attached.
        setupToolbar();

        initViews();

        initListener();

        fetDisplaySelectedSlotDetails();

        // Hide few views

        lltNoOfSlot.setVisibility(View.GONE);
        // The slot-count row is hidden here, so the user cannot change the spinner and its
        // selection stays at the first entry.
        lltClinicLocation.setVisibility(View.GONE);
        viewSeparatorNoOfSlot.setVisibility(View.GONE);
    }

    // Fetch freeslot count for today so show/hide today check box

    private void fetchTodayFreeSlotCount() {
        // Builds a window from one minute after now to the end of today and asks
        // GetAppointmentsByType for free slots in it; the today checkbox is shown only if at least
        // one comes back. For example, at 14:30:10 the start is today's date with 14:31:10 and the
        // end is today's date with 23:59:59. Both also land in the shared start and end fields,
        // where later validation replaces them.
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.add(Calendar.MINUTE, 1);
        SimpleDateFormat sdf_cal = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
        appointmentStartTime = sdf_cal.format(calendar.getTime());

        appointmentEndTime = myDateUtil.getCurrDateTime("MM-dd-yyyy", null) + " 23:59:59";

        JSONObject jsonObject = new JSONObject();
        try {
            // Clinic and doctor ids come from the logged-in staff profile, which must already be
            // loaded.
            jsonObject.put("ClinicID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
            jsonObject.put("DoctorID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            jsonObject.put("PatientID", "");
            jsonObject.put("AppointmentType", CommonFunctions
                    .getAppointmentStatus(PublicEnum.AppointmentStatusType.FreeSlots.getValue()));
            jsonObject.put("LoginType", "Doctor");
            jsonObject.put("StartDate", appointmentStartTime);
            jsonObject.put("EndDate", appointmentEndTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is sent through Api under the GetAppointmentsByType method name; the reply
        // arrives in one of the three listener callbacks below.
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String resp) {
                if (!IS_ACTIVITY_EXIST) return;
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    // AppointList is read as a string and parsed by Gson into a list; a missing
                    // key throws JSONException, which is only logged, leaving the checkbox as it
                    // was.
                    String appointList = jsonObject.getString("AppointList");

                    Gson gson = new Gson();
                    ArrayList<AppointList> appointmentList = gson.fromJson(appointList,
                            new TypeToken<ArrayList<AppointList>>() {
                            }.getType());

                    // A null or empty list hides the checkbox with INVISIBLE, so it keeps its
                    // space in the layout.
                    if (appointmentList != null && appointmentList.size() >= 1) {
                        checkBoxToday.setVisibility(View.VISIBLE);
                    } else {
                        checkBoxToday.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    Logger.StaticLogger.dispLog("JSON Error", e.toString());
                }
            }

            // A server failure leaves the checkbox untouched.
            @Override
            public void onFail(String resp) {
                if (!IS_ACTIVITY_EXIST) return;
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST) return;
                // NETWORK ERROR
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "GetAppointmentsByType", jsonObject, null);
    }

    /**
     * Switches to single-slot mode when the intent carries a slotDetail; the slot's start and end,
     * given as yyyy-MM-dd'T'HH:mm:ss, are shown as dd-MM-yyyy dates and hh:mm aa times. Only
     * outside that mode is today's free-slot count fetched.
     */
    private void fetDisplaySelectedSlotDetails() {
        // Check if not null then only proceed
        if (getIntent().getSerializableExtra("slotDetail") != null) {
            FreeTimesModel freeTimesModel_slotDetail = (FreeTimesModel) getIntent().getSerializableExtra("slotDetail");
            if (freeTimesModel_slotDetail != null) {
                IS_FROM_VIEW_SLOT = true;

                // In this mode the intent must also carry sectionIndex and itemIndex as numeric
                // strings; Integer.parseInt throws on a missing or non-numeric value.
                sectionIndexDeleteSlot = Integer.parseInt(getIntent().getStringExtra("sectionIndex"));
                itemIndexDeleteSlot = Integer.parseInt(getIntent().getStringExtra("itemIndex"));

                // Display selected time slot details
                textViewStartDate.setText(myDateUtil.formatDateTime(freeTimesModel_slotDetail.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy"));
                textViewEndDate.setText(myDateUtil.formatDateTime(freeTimesModel_slotDetail.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy"));

                textViewStartTime.setText(myDateUtil.formatDateTime(freeTimesModel_slotDetail.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa"));
                textViewEndTime.setText(myDateUtil.formatDateTime(freeTimesModel_slotDetail.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa"));

                deleteSlotAppointmentId = freeTimesModel_slotDetail.getAppointmentId();
                deleteSlotAppointmentIdm = freeTimesModel_slotDetail.getAppointmentIdDEM();

                // Hiding the checkbox and removing the click listeners makes the shown slot
                // read-only, so the picker cannot change it.
                checkBoxToday.setVisibility(View.INVISIBLE);
                textViewStartDate.setOnClickListener(null);
                textViewEndDate.setOnClickListener(null);
                textViewStartTime.setOnClickListener(null);
                textViewEndTime.setOnClickListener(null);
            }
        }

        // Fetch free slot count for today
        if (!IS_FROM_VIEW_SLOT) fetchTodayFreeSlotCount();
    }

    private void setupToolbar() {
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_delete_free_slots));
    }

    private void initListener() {
        textViewStartDate.setOnClickListener(this);
        textViewStartTime.setOnClickListener(this);
        textViewEndDate.setOnClickListener(this);
        textViewEndTime.setOnClickListener(this);
        buttonDone.setOnClickListener(this);

        spinnerNoOfSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call, from the initial selection, only clears the flag; later changes
                // recompute the end only if the current start passes isValidStartDate, which also
                // refreshes appointmentStartTime for calculateDisplayEndDate.
                if (isOnLoad) {
                    isOnLoad = false;
                } else {
                    if (isValidStartDate()) {
                        calculateDisplayEndDate();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        checkBoxToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking does nothing, so the fields keep the today values until something
                // else overwrites them.
                selectDisplayCurrentDate(isChecked);
            }
        });
    }

    /**
     * Fills both dates with today and sets the time range from one minute past now to 11:59 PM;
     * with false it does nothing. The current time is read as hh:mm aa and parsed back only to add
     * the minute, so seconds are dropped: at 11:59:40 AM the start becomes 12:00 PM.
     */
    private void selectDisplayCurrentDate(boolean isChecked) {
        if (isChecked) {

            String startDate = myDateUtil.getCurrDateTime("dd-MM-yyyy", null);
            textViewStartDate.setText(startDate);
            textViewEndDate.setText(startDate);

            String startTime = myDateUtil.getCurrDateTime("hh:mm aa", null);
            // 23:59:59 read as HH:mm:ss becomes the 11:59 PM end time.
            String endTime = myDateUtil.formatDateTime("23:59:59", "HH:mm:ss", "hh:mm aa");

            Calendar calendarStartTime = Calendar.getInstance(Locale.US);
            SimpleDateFormat sdfDisplayTime = new SimpleDateFormat("hh:mm aa", Locale.US);
            try {
                // If parsing fails the calendar keeps the current instant, so one minute is still
                // added to now.
                calendarStartTime = MyDateUtil.getCalendar(sdfDisplayTime.parse(startTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendarStartTime.add(Calendar.MINUTE, 1);
            startTime = sdfDisplayTime.format(calendarStartTime.getTime());

            textViewStartTime.setText(startTime.toUpperCase());
            textViewEndTime.setText(endTime.toUpperCase());

        }
    }

    /**
     * Looks up every view from the layout and fills the spinner; it must run after setContentView.
     */
    private void initViews() {
        checkBoxToday = (CheckBox) findViewById(R.id.checkboxToday);
        textViewStartDate = (TextView) findViewById(R.id.textViewStartDate);
        textViewStartTime = (TextView) findViewById(R.id.textViewStartTime);
        textViewEndDate = (TextView) findViewById(R.id.textViewEndDate);
        textViewEndTime = (TextView) findViewById(R.id.textViewEndTime);

        spinnerNoOfSlot = (Spinner) findViewById(R.id.spinnerNoOfSlots);
        lltNoOfSlot = (LinearLayout) findViewById(R.id.lltNoOfSlot);
        lltClinicLocation = (LinearLayout) findViewById(R.id.lltClinicLocation);
        viewSeparatorNoOfSlot = findViewById(R.id.viewNoSlotSeparator);

        buttonDone = (Button) findViewById(R.id.buttonDone);

        setUpScreen();
    }

    private void setUpScreen() {
        List<String> list = new ArrayList<>();
        // Spinner choices are the strings "1" up to PublicConstants.aByteNoSlots, so a selected
        // item always parses as an int; if the constant is below 1 the list is empty.
        for (int i = 1; i <= PublicConstants.aByteNoSlots; i++) {
            list.add(Integer.toString(i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.my_spinner_item, list);
        spinnerNoOfSlot.setAdapter(dataAdapter);
    }

    /**
     * A start field or an end field opens the same picker, remembering which pair asked; Done
     * validates and confirms the delete.
     */
    @Override
    public void onClick(View v) {
        if (v == textViewStartDate || v == textViewStartTime) {
            calenderRequestedBy = CALENDER_REQUEST_BY_START_DATE;
            openCalenderActivity();
        } else if (v == textViewEndDate || v == textViewEndTime) {
            calenderRequestedBy = CALENDER_REQUEST_BY_END_DATE;
            openCalenderActivity();
        } else if (v == buttonDone) {
            // With today checked, the range is re-stamped from the current clock before
            // validation, so a start time shown minutes ago is moved forward past now again.
            if (checkBoxToday.isChecked()) {
                selectDisplayCurrentDate(true);
                actForDeleteFreeSlots();
            } else {
                actForDeleteFreeSlots();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            // The menu Done entry runs exactly the same path as the Done button.
            case R.id.menu_done:
                buttonDone.callOnClick();
                return true;
            case android.R.id.home:
                gotoBackScreen();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void gotoBackScreen() {
        finish();
    }

    @Override
    protected void onPause() {
        // Clearing the flag first means any callback that arrives after this point returns without
        // touching the screen.
        IS_ACTIVITY_EXIST = false;
        KeyboardUtils.hide_keyboard(this);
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

    /**
     * Sends the chosen field's current date and time as the picker's starting values, with an
     * empty end date and the same validation and dateTimeCal extras for both pairs.
     */
    private void openCalenderActivity() {
        Intent intent = new Intent(this, DateRangeActivity.class);
        if (calenderRequestedBy == CALENDER_REQUEST_BY_START_DATE) {
            intent.putExtra("startDate", textViewStartDate.getText().toString());
            intent.putExtra("endDate", "");
            intent.putExtra("time", textViewStartTime.getText().toString());
            intent.putExtra("validation", (byte) 2);
            intent.putExtra("dateTimeCal", true);
        } else if (calenderRequestedBy == CALENDER_REQUEST_BY_END_DATE) {
            intent.putExtra("startDate", textViewEndDate.getText().toString());
            intent.putExtra("endDate", "");
            intent.putExtra("time", textViewEndTime.getText().toString());
            intent.putExtra("validation", (byte) 2);
            intent.putExtra("dateTimeCal", true);
        } else {
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_CALENDER);
    }

    /**
     * Reads the picked date and time, using the shown defaults when an extra is missing, and
     * writes them into the pair that opened the picker. A new start that passes isValidStartDate
     * also moves the end to start plus the slot span; a new end leaves the start alone.
     */
    private void displayCalenderOutput(Intent intent) {
        int startYear = intent.getIntExtra("startYear", 2017);
        int startMonth = intent.getIntExtra("startMonth", 1);
        int startDay = intent.getIntExtra("startDay", 1);
        int hours = intent.getIntExtra("hours", 9);
        int minutes = intent.getIntExtra("minutes", 0);

        if (calenderRequestedBy == CALENDER_REQUEST_BY_START_DATE) {
            textViewStartDate.setText(getDispDate(startYear, startMonth, startDay, "dd-MM-yyyy"));
            textViewStartTime.setText(getDispTime(hours, minutes, "hh:mm aa"));
            if (isValidStartDate()) {
                // Calculate end date and time
                calculateDisplayEndDate();
            }
        } else if (calenderRequestedBy == CALENDER_REQUEST_BY_END_DATE) {
            textViewEndDate.setText(getDispDate(startYear, startMonth, startDay, "dd-MM-yyyy"));
            textViewEndTime.setText(getDispTime(hours, minutes, "hh:mm aa"));
        }
    }

    /**
     * Joins hours and minutes without padding, so 9 and 5 give "9:5", and passes that to
     * formatDateTime read as HH:mm to produce the requested pattern, such as hh:mm aa.
     */
    public static String getDispTime(int hrs, int min, String convPattern) {
        String myTime = hrs + ":" + min;
        MyDateUtil myDateUtil = new MyDateUtil();
        myTime = myDateUtil.formatDateTime(myTime, "HH:mm", convPattern);
        return myTime;
    }

    /**
     * Builds year-month-day without padding and reads it as yyyy-MM-dd, so the month extra is
     * taken as a calendar month number where 3 means March; with dd-MM-yyyy, month 3 and day 7
     * display as 07-03 followed by the year.
     */
    public static String getDispDate(int year, int month, int day, String convPattern) {
        String myDate = year + "-" + month + "-" + day;
        MyDateUtil myDateUtil = new MyDateUtil();
        myDate = myDateUtil.formatDateTime(myDate, "yyyy-MM-dd", convPattern);
        return myDate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CALENDER) {
            // Posting defers the update until after this callback has returned; the checkbox is
            // cleared first because a picked date replaces the today range, and its listener does
            // nothing when unchecked.
            final Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkBoxToday.setChecked(false);
                    displayCalenderOutput(data);
                }
            });

        }
    }

    /**
     * Validation runs first and writes the start and end fields the request will send; the dialog
     * appears only when every check passes, and only Yes sends the request.
     */
    private void actForDeleteFreeSlots() {
        KeyboardUtils.hide_keyboard(DeleteFreeSlotsActivity.this);
        if (isValidFields()) {
            new MyCustom_AlertDialog().pop_Alert_Custom_CallBack(context, getString(R.string.msg_want_to_delete_slots), true, getString(R.string.btn_text_yes), getString(R.string.btn_text_no), new DialogListener() {
                @Override
                public void onYes() {
                    // Delete doctor free slot
                    executeDeleteFreeSlotService();
                }

                @Override
                public void onNo() {

                }
            });
        }
    }

    /**
     * Must run after isValidFields, since it sends the appointmentStartTime and appointmentEndTime
     * that validation produced, along with the slot ids and the logged-in doctor and clinic.
     */
    private void executeDeleteFreeSlotService() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppointmentId", deleteSlotAppointmentId);
            jsonObject.put("AppointmentIdDEM", deleteSlotAppointmentIdm);
            jsonObject.put("StartDate", appointmentStartTime);
            jsonObject.put("EndDate", appointmentEndTime);
            jsonObject.put("DoctorRecordId", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            jsonObject.put("ClinicID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String resp) {
                if (isDestroyed()) return;
                // SUCCESS
                Toast.makeText(context, getString(R.string.msg_slot_deleted), Toast.LENGTH_SHORT).show();

                // In single-slot mode the caller gets its section and item indexes back as strings
                // plus the selected slot count; otherwise the activity just closes with no result
                // set.
                if (IS_FROM_VIEW_SLOT) {
                    Intent intent = new Intent();
                    intent.putExtra("sectionIndex", Integer.toString(sectionIndexDeleteSlot));
                    intent.putExtra("itemIndex", Integer.toString(itemIndexDeleteSlot));
                    intent.putExtra("noOfSlots", spinnerNoOfSlot.getSelectedItem().toString());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            // The failure body is shown as the dialog message and the screen stays open for
            // another try.
            @Override
            public void onFail(String resp) {
                if (!IS_ACTIVITY_EXIST) return;
                // DISPLAY SERVER ERROR MESSAGE
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, resp);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST) return;
                // NETWORK ERROR
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "DeleteAppointmentSlots", jsonObject, null);
    }

    /**
     * Adds the selected slot count times the profile's slot duration in minutes to the parsed
     * start, falling back to 10 minutes per slot when the duration is null or not an integer. For
     * example, 3 slots of "15" move 10:00 AM to 10:45 AM, and 3 slots with no usable duration give
     * 10:30 AM. If the start cannot be parsed, the span is added to the current time.
     */
    private void calculateDisplayEndDate() {
        Calendar calStart = Calendar.getInstance(Locale.US);
        Calendar calEnd = Calendar.getInstance(Locale.US);
        SimpleDateFormat sdfStartCalTime = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss aa", Locale.US);
        try {
            // appointmentStartTime is read as MM-dd-yyyy hh:mm:ss aa, the form isValidStartDate
            // writes, which is why both callers run that check first.
            calStart = MyDateUtil.getCalendar(sdfStartCalTime.parse(appointmentStartTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calStart.add(Calendar.MINUTE, (PublicObjects.Login.getLoginModel().getStaffProfileModel().getSlotsDuration() != null
                && ValidationUtil.isInteger(PublicObjects.Login.getLoginModel().getStaffProfileModel().getSlotsDuration())) ?
                Integer.parseInt(spinnerNoOfSlot.getSelectedItem().toString()) * Integer.parseInt(PublicObjects.Login.getLoginModel().getStaffProfileModel().getSlotsDuration())
                : Integer.parseInt(spinnerNoOfSlot.getSelectedItem().toString()) * 10);

        SimpleDateFormat sdfStartDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat sdfStartTime = new SimpleDateFormat("hh:mm aa", Locale.US);
        textViewEndDate.setText(sdfStartDate.format(calStart.getTime()));
        textViewEndTime.setText(sdfStartTime.format(calStart.getTime()));
    }

    /**
     * Converts the shown dd-MM-yyyy hh:mm aa start into the MM-dd-yyyy hh:mm:ss aa server form,
     * stores it in appointmentStartTime, then checks that it parses and is valid against the
     * current time. Each failure shows its own dialog and returns false; the stored value is
     * updated even when a check fails.
     */
    private boolean isValidStartDate() {
        String startDateTime = textViewStartDate.getText().toString().trim() + " " + textViewStartTime.getText().toString().trim();
        appointmentStartTime = myDateUtil.formatDateTime(startDateTime, "dd-MM-yyyy hh:mm aa", "MM-dd-yyyy hh:mm:ss aa");
        Boolean isValid = MyDateUtil.isValidDate(appointmentStartTime,"MM-dd-yyyy hh:mm:ss aa");
        if (!isValid) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_start_time));
            return false;
        } else if (isValid) {
            // Check start date and time against current date and time
            String pickerDateTime = myDateUtil.getCurrDateTime("MM-dd-yyyy hh:mm:ss aa", null);
            // The current time is taken in the same pattern, so MyDateUtil compares both values in
            // one format.
            isValid = MyDateUtil.validTodayAndNextDate(appointmentStartTime, pickerDateTime, "MM-dd-yyyy hh:mm:ss aa");
            if (!isValid) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_valid_start_time));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks stop at the first failure, each with its own dialog: the start as in
     * isValidStartDate, then that the end parses, then validNextDate on the end, then
     * validateTimeSchedule on start and end. On the way it sets appointmentEndTime in the server
     * form.
     */
    private boolean isValidFields() {
        // Validate Start Date and time
        if (!isValidStartDate()) return false;

        // Validate End date and time
        String endDateTime = textViewEndDate.getText().toString().trim() + " " + textViewEndTime.getText().toString().trim();
        appointmentEndTime = myDateUtil.formatDateTime(endDateTime, "dd-MM-yyyy hh:mm aa", "MM-dd-yyyy hh:mm:ss aa");
        boolean isValid = MyDateUtil.isValidDate(appointmentEndTime,"MM-dd-yyyy hh:mm:ss aa");
        if (!isValid) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_end_time));
            return false;
        } else if (isValid) {
            // Check end date and time is a valid next date
            isValid = MyDateUtil.validNextDate(appointmentEndTime,"MM-dd-yyyy hh:mm:ss aa");
            if (!isValid) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_valid_end_time));
                return false;
            } else {
                // Validate time schedule between start and end
                isValid = MyDateUtil.validateTimeSchedule(appointmentStartTime, appointmentEndTime, "MM-dd-yyyy hh:mm:ss aa");
                if (!isValid) {
                    new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.invalid_time_of_schedule_error_msg));
                    return false;
                }
            }
        }
        return true;
    }
}
