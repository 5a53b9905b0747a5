/*
 * Lets staff book an appointment for a patient and sends it to the server through Api. The start
 * and end date and time come from a slot or appointment passed in, or from the slot list screen,
 * which opens at once when neither is passed. The patient comes from the launching intent, from a
 * search result, or as a typed-in new name. On save, isValidFields checks the form and copies it
 * into string fields. The code then either registers the patient first and books in that callback,
 * or books directly. Child screens report back through onActivityResult by request code. The
 * IS_FROM_* flags decide which local broadcast or result the caller gets after a booking succeeds.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.common.PublicConstants;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.common.PublicVars;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.model.FreeTimesModel;
import com.dalmeza.appointment.model.SearchPatientModel;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.DateRangeActivity;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.utils.ValidationUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick handles taps on the DOB, start date and
 * time, name, location and save views, telling them apart by view identity.
 */
public class AddAppointmentActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;

    private Spinner spinnerAge, spinnerNoOfSlot;
    private TextView textViewDOB, textViewStartDate, textViewEndDate, textViewStartTime, textViewEndTime;
    private EditText editTextAge, editTextMobile, editTextPurpose;
    private Button buttonSave;
    private TextView textViewName,textViewClinicLocation;
    private Spinner spinnerGender;
    private Api api;
    /**
     * Records which field opened the calendar so displayCalenderOutput knows where the picked
     * value goes. It is null until the DOB field is tapped, and openCalenderActivity starts
     * nothing for null or any other value. It is compared with ==, which holds because it is only
     * ever assigned one of the CALENDER_REQUEST_BY_* objects themselves.
     */
    private Byte calenderRequestedBy;
    private SearchPatientModel searchPatientModel;
    private int adaptorPosition;
    private RadioButton radioButtonNewAppointment, radioButtonFollowup;
    private RadioGroup radioGroup;
    /**
     * These are filled by isValidStartDate, isValidFields and the registration callback, and then
     * read when the JSON requests are built. The start and end times are kept in the MM-dd-yyyy
     * hh:mm:ss aa pattern, while the text views show dd-MM-yyyy and hh:mm aa.
     */
    private String appointmentStartTime, appointmentEndTime, appointmentType, patientName, patientDob, patientAge, patientGender, patientMobileNo, appointmentPurpose, patientId;
    private String clinicLocation;
    /**
     * The four request codes must stay distinct, because onActivityResult picks its branch by
     * matching them.
     */
    private final int REQUEST_CODE_CALENDER = 1035;
    private final int REQUEST_CODE_PATIENT_SEARCH_ACTIVITY = 1130;
    private final int REQUEST_LOCATION_LIST_ACTIVITY = 1140;
    private final int REQUEST_VIEW_SLOTS_ACTIVITY = 1141;

    private Byte CALENDER_REQUEST_BY_START_DATE = 1;
    private Byte CALENDER_REQUEST_BY_END_DATE = 2;
    private Byte CALENDER_REQUEST_BY_DOB = 3;
    /**
     * Both are false until a patient is chosen or a new name is typed on the search screen.
     * actForAddAppointment registers a patient only when patientTobeRegister is true and
     * patientSearched is false.
     */
    private Boolean patientSearched = false, patientTobeRegister = false;
    private MyDateUtil myDateUtil = new MyDateUtil();
    /**
     * Swallows the first selection the slot-count spinner reports after its adapter is set, so
     * opening the screen does not run start-date validation and pop up an error dialog.
     */
    private boolean isOnLoad = true;
    private boolean IS_FROM_DIARY = false, IS_FROM_TODAY_APPOINTMENTS = false;
    /**
     * Set when a slot arrives without startTimeSelectable; a successful booking then sets
     * RESULT_OK for the calling screen.
     */
    private Boolean IS_FROM_VIEW_SLOT = false;
    /**
     * Parsed from the "sectionIndex" and "itemIndex" extras whenever a slot is passed in. The
     * caller must send both as numeric strings, because Integer.parseInt throws on a missing or
     * non-numeric value.
     */
    private int sectionIndexDeleteSlot, itemIndexDeleteSlot;
    /**
     * They default to empty strings and are overwritten from the slot or appointment details; both
     * go into the booking request as they stand.
     */
    private String appointmentId = "", doctorName = "";
    /**
     * True from onCreate or onResume until onPause. Failure callbacks skip their dialogs while it
     * is false.
     */
    private Boolean IS_ACTIVITY_EXIST = true;
    /**
     * filterEndDate is passed as "endDate" to the DOB picker and is not assigned anywhere in this
     * class, so it stays empty.
     */
    private String filterStartDate = "", filterEndDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appointment);
        context = this;
        IS_ACTIVITY_EXIST = true;

        setupToolbar();
        initViews();
        initListener();
        // fetDisplay* must run after initListener, because they may remove click listeners with
        // setOnClickListener(null); run earlier, initListener would attach them again. setupScreen
        // needs the views that initViews looks up.
        setupScreen();
// check from which screen comes AddAppointmentActivity for finish/close self on different broadcast sent
        if (getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("diaryFragment")) {
            IS_FROM_DIARY = true;
            IS_FROM_TODAY_APPOINTMENTS = false;
        } else if (getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("todayFragment")) {
            IS_FROM_DIARY = false;
            IS_FROM_TODAY_APPOINTMENTS = true;
        }

        // Slot details are applied before patient details; both read extras from the launching
        // intent.
        fetDisplaySelectedSlotDetails(getIntent());
        fetDisplayPatientDetails(getIntent());
    }

    /**
     * Fills the date, time and location fields, the appointment id and the doctor name from a
     * FreeTimesModel slot. It falls back to AppointList details, or else opens the slot list. It
     * is also called from onActivityResult with the slot list's result intent, so a re-picked slot
     * can lock the fields too.
     */
    private void fetDisplaySelectedSlotDetails(Intent data) {
        if (data.getSerializableExtra("slotDetail") != null) {
            FreeTimesModel slotDetail = (FreeTimesModel) data.getSerializableExtra("slotDetail");
            if (slotDetail != null) {
                // A missing "startTimeSelectable" extra reads as false, so the start date and time
                // get locked. Only an explicit true keeps them tappable for picking another slot.
                if (!data.getBooleanExtra("startTimeSelectable", false)) {
                    IS_FROM_VIEW_SLOT = true;
                    textViewStartDate.setOnClickListener(null);
                    textViewStartTime.setOnClickListener(null);
                }
                sectionIndexDeleteSlot = Integer.parseInt(data.getStringExtra("sectionIndex"));
                itemIndexDeleteSlot = Integer.parseInt(data.getStringExtra("itemIndex"));
                // The slot times arrive in the yyyy-MM-dd'T'HH:mm:ss pattern and are shown as
                // dd-MM-yyyy dates and hh:mm aa times. These are the display patterns that
                // isValidStartDate and isValidFields later read back.
                textViewStartDate.setText(myDateUtil.formatDateTime(slotDetail.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy"));
                textViewEndDate.setText(myDateUtil.formatDateTime(slotDetail.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy"));
                textViewStartTime.setText(myDateUtil.formatDateTime(slotDetail.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa"));
                textViewEndTime.setText(myDateUtil.formatDateTime(slotDetail.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa"));
                textViewClinicLocation.setText(slotDetail.getAppointmentLocation());
                appointmentId = slotDetail.getAppointmentId();
                doctorName = slotDetail.getDoctorName();

            } else {
                textViewStartDate.callOnClick();
            }
        } else if (data.getParcelableExtra("appointmentDetails") != null) {
            fetDisplaySelectedFreeSlotDetails(data);
        } else {
            // With neither a slot nor appointment details to show, the slot list opens straight
            // away; callOnClick runs the listener that initListener attached.
            textViewStartDate.callOnClick();
        }
    }

    /**
     * When the launcher already supplies a patient, the form is filled from it and the name field
     * stops responding to taps, so that patient cannot be swapped on this screen.
     */
    private void fetDisplayPatientDetails(Intent intent) {
        if (intent.getParcelableExtra("patientDetails") != null) {
            searchPatientModel = intent.getParcelableExtra("patientDetails");
            displaySearchedPatientDetails();
            patientSearched = true;
            patientTobeRegister = false;
            textViewName.setOnClickListener(null);
        }
    }

    /**
     * Fills the form from an existing AppointList record. Unlike the slot path, this never removes
     * the start date and time listeners.
     */
    private void fetDisplaySelectedFreeSlotDetails(Intent data) {
        if (data.getParcelableExtra("appointmentDetails") != null) {
            AppointList appointmentDetails = data.getParcelableExtra("appointmentDetails");
            // "adaptorPosition" must be present as a numeric string, because parseInt runs before
            // the null check on the details.
            adaptorPosition = Integer.parseInt(data.getStringExtra("adaptorPosition"));
            if (appointmentDetails != null) {
                // The value read here is not stored, so this path never locks the start fields,
                // whatever the extra holds.
                data.getBooleanExtra("startTimeSelectable", false);
                textViewStartDate.setText(myDateUtil.formatDateTime(appointmentDetails.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy"));
                textViewEndDate.setText(myDateUtil.formatDateTime(appointmentDetails.getAppointmentEnd(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy"));
                textViewStartTime.setText(myDateUtil.formatDateTime(appointmentDetails.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa"));
                textViewEndTime.setText(myDateUtil.formatDateTime(appointmentDetails.getAppointmentEnd(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa"));
                textViewClinicLocation.setText(appointmentDetails.getLocation());
                appointmentId = appointmentDetails.getAppointmentId();
                doctorName = appointmentDetails.getDoctorName();
            }
        }
    }

    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_add_appointment));
    }

    /**
     * The end date and time get no listener here; they are filled only from slot or appointment
     * details or by calculateDisplayEndDate.
     */
    private void initListener() {
        textViewDOB.setOnClickListener(this);
        textViewStartDate.setOnClickListener(this);
        textViewStartTime.setOnClickListener(this);
        textViewName.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
        textViewClinicLocation.setOnClickListener(this);

    }

    private void initViews() {
        spinnerNoOfSlot = findViewById(R.id.spinnerNoOfSlots);
        spinnerAge = findViewById(R.id.spinnerAgeType);
        textViewDOB =  findViewById(R.id.textViewDob);
        textViewStartDate =  findViewById(R.id.textViewStartDate);
        textViewEndDate =  findViewById(R.id.textViewEndDate);
        textViewStartTime =  findViewById(R.id.textViewStartTime);
        textViewEndTime =  findViewById(R.id.textViewEndTime);
        radioGroup = findViewById(R.id.myRadioGroup);
        radioButtonNewAppointment =  findViewById(R.id.radioButtonNewAppointment);
        radioButtonFollowup =  findViewById(R.id.radioButtonFollowup);
        spinnerGender =  findViewById(R.id.spinnerGender);
        textViewName = findViewById(R.id.textViewName);
        textViewClinicLocation = findViewById(R.id.textViewClinicLocation);
        editTextAge =  findViewById(R.id.editTextAge);
        editTextMobile =  findViewById(R.id.editTextMobile);
        editTextPurpose =  findViewById(R.id.editTextPurpose);
        buttonSave =  findViewById(R.id.buttonSave);
    }

    /**
     * Sets up the three spinners. isValidFields treats gender position 0 as no choice.
     * displayAgeCalculated uses age positions 0, 1 and 2 for spans of at least 365 days, more than
     * 30 days, and the rest.
     */
    private void setupScreen() {
        ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this, R.array.gender_array, R.layout.my_spinner_item);
        genderAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerGender.setAdapter(genderAdapter);

        ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter.createFromResource(this, R.array.age_array, R.layout.my_spinner_item);
        ageAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerAge.setAdapter(ageAdapter);

        // Offers slot counts from 1 up to PublicConstants.aByteNoSlots as strings; for example, a
        // value of 4 gives "1" to "4". A value below 1 leaves the list empty, and
        // getSelectedItem() then returns null to calculateDisplayEndDate.
        List<String> slotCountList = new ArrayList<String>();
        for (int i = 1; i <= PublicConstants.aByteNoSlots; i++) {
            slotCountList.add(Integer.toString(i));
        }

        ArrayAdapter<String> slotCountAdapter = new ArrayAdapter<String>(this,
                R.layout.my_spinner_item, slotCountList);
        spinnerNoOfSlot.setAdapter(slotCountAdapter);
        spinnerNoOfSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                if (isOnLoad) {
                    isOnLoad = false;
                    return;
                }
                // A new slot count recomputes the end only when the start is valid.
                // isValidStartDate shows its own error dialog otherwise, and it also refreshes
                // appointmentStartTime, which calculateDisplayEndDate parses.
                if (isValidStartDate()) {
                    calculateDisplayEndDate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == textViewDOB) {
            calenderRequestedBy = CALENDER_REQUEST_BY_DOB;
            openCalenderActivity();
        } else if (v == textViewStartDate || v == textViewStartTime) {
            // Both start fields open the slot list rather than the calendar; the chosen slot comes
            // back under REQUEST_VIEW_SLOTS_ACTIVITY.
            openViewSlotsScreen();
        } else if (v == textViewEndDate || v == textViewEndTime) {
            calenderRequestedBy = CALENDER_REQUEST_BY_END_DATE;
            openCalenderActivity();
        } else if (v == textViewName) {
            // searchType is a shared global. onActivityResult only accepts a search result while
            // it still equals Patient, so it must be set before the search screen opens.
            PublicVars.searchType = PublicEnum.SearchType.Patient;
            openSearchActivity();
        } else if (v == textViewClinicLocation) {
            openLocationListActivity();
        } else if (v == buttonSave) {
            actForAddAppointment();
        }
    }

    private void openViewSlotsScreen() {
        Intent intent = new Intent(this, ViewAllSlotsActivity.class);
        intent.putExtra("fromScreen", "AddAppointmentActivity");
        // Passes the original caller's "fromActivity" on only when it was diary or today, so the
        // child screen sees the same origin.
        if (IS_FROM_DIARY || IS_FROM_TODAY_APPOINTMENTS) {
            intent.putExtra("fromActivity", getIntent().getStringExtra("fromActivity"));
        }
        startActivityForResult(intent, REQUEST_VIEW_SLOTS_ACTIVITY);
    }

    private void openLocationListActivity() {
        Intent intent = new Intent(this, ClinicLocationListActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION_LIST_ACTIVITY);
    }

    private void openSearchActivity() {
        Intent intent = new Intent(this, SearchPatientActivity.class);
        intent.putExtra("fromScreen", "AddAppointmentActivity");
        if (IS_FROM_DIARY || IS_FROM_TODAY_APPOINTMENTS) {
            intent.putExtra("fromActivity", getIntent().getStringExtra("fromActivity"));
        }
        startActivityForResult(intent, REQUEST_CODE_PATIENT_SEARCH_ACTIVITY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == android.R.id.home) {
            gotoBackScreen();
            return true;
        } else if (id == R.id.menu_done) {
            // The Done menu item goes through the same save path as the button, including
            // validation.
            buttonSave.callOnClick();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void gotoBackScreen() {
        finish();
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden and the screen is marked inactive before pausing, so late failure
        // callbacks are ignored.
        KeyboardUtils.hide_keyboard(this);
        IS_ACTIVITY_EXIST = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_ACTIVITY_EXIST = true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void openCalenderActivity() {
        Intent i = new Intent(this, CalenderActivity.class);
        if (calenderRequestedBy == CALENDER_REQUEST_BY_DOB) {
            i.putExtra("date", textViewDOB.getText().toString());
            // For the DOB, the calendar intent is replaced by a DateRangeActivity intent set to
            // pick a single start date. The "date" extra put on the first intent goes away with
            // it.
            i = new Intent(this, DateRangeActivity.class);  // override intent
            i.putExtra("startDate", textViewDOB.getText().toString());
            i.putExtra("endDate", filterEndDate);
            i.putExtra("validation", (byte) 4);
            i.putExtra("onlyStartDateCal", true);
        } else if (calenderRequestedBy == CALENDER_REQUEST_BY_START_DATE) {
            i.putExtra("date", textViewStartDate.getText().toString());
            i.putExtra("time", textViewStartTime.getText().toString());
        } else if (calenderRequestedBy == CALENDER_REQUEST_BY_END_DATE) {
            i.putExtra("date", textViewEndDate.getText().toString());
            i.putExtra("time", textViewEndTime.getText().toString());
        } else {
            // For a null or unrecognised requester, nothing is started, so no calendar result
            // comes back.
            return;
        }
        startActivityForResult(i, REQUEST_CODE_CALENDER);
    }

    /**
     * Writes the picker's result into the field that calenderRequestedBy names. For the DOB, the
     * start year, month and day default to 2017, 1 and 1 when absent. The start and end branches
     * read hours and minutes, defaulting to 9 and 0.
     */
    private void displayCalenderOutput(Intent data) {
        if (calenderRequestedBy == CALENDER_REQUEST_BY_DOB) {
            String dobCal = getDispDate(data.getIntExtra("startYear", 2017), data.getIntExtra("startMonth", 1), data.getIntExtra("startDay", 1), "dd-MM-yyyy");
            textViewDOB.setText(dobCal);
            // Picking a DOB also recomputes and overwrites the age and its unit.
            displayAgeCalculated(dobCal);
        } else if (calenderRequestedBy == CALENDER_REQUEST_BY_START_DATE) {
            int selectedHour = data.getIntExtra("hours", 9);
            int selectedMinute = data.getIntExtra("minutes", 0);
            textViewStartDate.setText(getDispDate(2017, 12, 1, "dd-MM-yyyy"));
            textViewStartTime.setText(getDispTime(selectedHour, selectedMinute, "hh:mm aa"));
        } else if (calenderRequestedBy == CALENDER_REQUEST_BY_END_DATE) {
            int selectedHour = data.getIntExtra("hours", 9);
            int selectedMinute = data.getIntExtra("minutes", 0);
            textViewEndDate.setText(getDispDate(2017, 12, 1, "dd-MM-yyyy"));
            textViewEndTime.setText(getDispTime(selectedHour, selectedMinute, "hh:mm aa"));
        }
    }

    /**
     * Builds an unpadded H:m string, so hour 9 and minute 5 give "9:5". It then hands that string
     * to formatDateTime with HH:mm as the source pattern. It is static and needs no activity
     * state.
     */
    public static String getDispTime(int hour, int minute, String expectedFormat) {
        String time = hour + ":" + minute;
        MyDateUtil myDateUtil = new MyDateUtil();
        return myDateUtil.formatDateTime(time, "HH:mm", expectedFormat);
    }

    /**
     * Builds an unpadded y-M-d string, so 2017, 12, 1 gives "2017-12-1". The month goes in
     * unchanged, so under the MM pattern 12 stands for December and callers must pass 1-based
     * months.
     */
    public static String getDispDate(int year, int month, int day, String expectedFormat) {
        String date = year + "-" + month + "-" + day;
        MyDateUtil myDateUtil = new MyDateUtil();
        return myDateUtil.formatDateTime(date, "yyyy-MM-dd", expectedFormat);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Handler handler;
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CALENDER) {
            handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    displayCalenderOutput(data);
                    // A DOB pick does not affect the appointment times; any other calendar pick
                    // re-derives the end from the start and the slot count.
                    if (calenderRequestedBy != CALENDER_REQUEST_BY_DOB) {
                        if (isValidStartDate()) {
                            calculateDisplayEndDate();
                        }
                    }
                }
            });
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_VIEW_SLOTS_ACTIVITY) {
            handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The slot list may return OK without a slot; the form is then left unchanged.
                    if (data.getSerializableExtra("slotDetail") != null) {
                        fetDisplaySelectedSlotDetails(data);
                    }
                }
            });
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_LOCATION_LIST_ACTIVITY) {
            // Only a non-null "address" replaces the location, so an OK result without one keeps
            // the previous location.
            if (data.getStringExtra("address") != null) {
                textViewClinicLocation.setText(data.getStringExtra("address"));
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PATIENT_SEARCH_ACTIVITY) {
            if (PublicVars.searchType == PublicEnum.SearchType.Patient) {
                // getExtras() is called on the result directly, so an OK result from the search
                // screen must carry extras.
                if (data.getExtras().getParcelable("patientDetails") != null) {
                    searchPatientModel = data.getParcelableExtra("patientDetails");
                    displaySearchedPatientDetails();
                    patientSearched = true;
                    patientTobeRegister = false;
                } else if (data.getStringExtra("newPatientName") != null) {
                    textViewName.setText(data.getStringExtra("newPatientName"));
                    spinnerGender.setEnabled(true);
                    spinnerAge.setEnabled(true);
                    textViewDOB.setOnClickListener(this);
                    editTextMobile.setEnabled(true);
                    editTextAge.setEnabled(true);
                    patientSearched = false;
                    patientTobeRegister = true;
                } else if (data.getStringExtra("action") != null && data.getStringExtra("action").equals("closeYourSelf")) {
                    finish();
                }
            }
        }
    }

    /**
     * Derives the age from the day difference between the DOB and today, using 365-day years and
     * 30-day months. For example, 400 days gives 1 at unit position 0, 75 days gives 2 at position
     * 1, and 30 or fewer days gives the day count at position 2. A null or non-integer difference
     * leaves the age empty.
     */
    private void displayAgeCalculated(String dobCal) {
        String diff = myDateUtil.getDiffDays(dobCal, myDateUtil.getCurrDateTime("dd-MM-yyyy", null), null);
        editTextAge.setText("");
        if (diff != null) {
            if (ValidationUtil.isInteger(diff)) {
                int diffInt = Integer.parseInt(diff);
                if (diffInt >= 365) {
                    int age = diffInt / 365;
                    editTextAge.setText(Integer.toString(age));
                    spinnerAge.setSelection(0);
                } else if (diffInt > 30) {
                    int age = diffInt / 30;
                    editTextAge.setText(Integer.toString(age));
                    spinnerAge.setSelection(1);
                } else {
                    editTextAge.setText(Integer.toString(diffInt));
                    spinnerAge.setSelection(2);
                }
            }
        }
    }

    /**
     * Shows a chosen patient and locks the patient fields, so the booking uses the record's own
     * details. Names are joined with single spaces even when a part is empty. For example, first
     * F, no middle name and last L give "F  L" with two spaces. Leading spaces are then removed.
     */
    private void displaySearchedPatientDetails() {
        clearPatientFields();
        String firstName = (searchPatientModel.getFirstName() != null ? searchPatientModel.getFirstName() : "");
        String middleName = (searchPatientModel.getMiddleName() != null ? searchPatientModel.getMiddleName() : "");
        String lastName = (searchPatientModel.getLastName() != null ? searchPatientModel.getLastName() : "");
        String finalName = TextUtils.join(" ", new String[]{firstName, middleName, lastName});
        textViewName.setText(CommonFunctions.removeLeadingSpaces(finalName));
        if (searchPatientModel.getDOB() != null) {
            patientDob = myDateUtil.formatDateTime(searchPatientModel.getDOB(), "dd-MM-yyyy", "dd-MM-yyyy");
            textViewDOB.setText(patientDob);
            // The age derived from the DOB may be overwritten just below when the record also
            // stores an age.
            displayAgeCalculated(patientDob);
        } else {
            textViewDOB.setText("");
        }

        // A stored age must split on spaces into exactly two parts, a number and a unit. The unit
        // is matched to the age spinner by its text, and any other shape leaves the age as set so
        // far.
        if (searchPatientModel.getAge() != null && !searchPatientModel.getAge().isEmpty()) {
            String[] ageArray = searchPatientModel.getAge().split(" ");
            if (ageArray != null && ageArray.length == 2) {
                ArrayAdapter spinner_adapter = (ArrayAdapter) spinnerAge.getAdapter();
                spinnerAge.setSelection(spinner_adapter.getPosition(ageArray[1]));
                editTextAge.setText(ageArray[0]);
            }
        }
        editTextMobile.setText((searchPatientModel.getMobileNumber() != null ? searchPatientModel.getMobileNumber() : ""));

        if (searchPatientModel.getGender() != null) {
            ArrayAdapter gender_spinner_adapter = (ArrayAdapter) spinnerGender.getAdapter();
            // Gender is matched by its text against gender_array, so the record must use the same
            // wording as that array.
            spinnerGender.setSelection(gender_spinner_adapter.getPosition(searchPatientModel.getGender()));
        }

        // This id is sent as AppointmentPatientId; without a chosen or registered patient, it
        // stays null.
        patientId = searchPatientModel.getPatientID();

        // textViewDOB loses its listener here; only a new-name result from the search screen
        // attaches it again.
        spinnerGender.setEnabled(false);
        spinnerAge.setEnabled(false);
        textViewDOB.setOnClickListener(null);
        editTextMobile.setEnabled(false);
        editTextAge.setEnabled(false);
    }

    private void clearPatientFields() {
        textViewName.setText("");
        textViewDOB.setText("");
        editTextMobile.setText("");
        editTextAge.setText("");
        spinnerAge.setSelection(0);
        spinnerGender.setSelection(0);
    }

    private void actForAddAppointment() {
        KeyboardUtils.hide_keyboard(this);
        if (isValidFields()) {
            // A new patient is registered first only when a name was typed in on the search screen,
            // no existing patient was picked and the name is not registered yet. In every other
            // case the booking is sent directly.
            if (patientTobeRegister && !patientSearched) {
                executePatientRegistrationService();
            } else {
                executeAppointmentBookingService();
            }
        }
    }

    /**
     * Registers the patient, then books in the success callback. It sends the patient fields that
     * isValidFields just filled, so it must only run after that returns true. FrontStaffId takes
     * the staff profile's doctor record id.
     */
    private void executePatientRegistrationService() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FrontStaffId", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            jsonObject.put("ClinicId", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
            jsonObject.put("MobileNumber", patientMobileNo);
            jsonObject.put("FirstName", patientName);
            jsonObject.put("DOB", patientDob);
            jsonObject.put("Age", patientAge);
            jsonObject.put("Gender", patientGender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String result) {
                // The patient is registered on the server even when the screen is paused by now,
                // so the id is kept and the booking goes on; only a destroyed screen drops it.
                if (isDestroyed()) {
                    return;
                }
                // The result must carry the id after a "PatientID:" prefix; for example,
                // "PatientID: 123" yields "123".
                patientId = result.replace("PatientID:", "").trim();
                // The patient now exists, so a save after a failed booking books for this id
                // instead of registering the patient again.
                patientTobeRegister = false;
                executeAppointmentBookingService();

            }

            @Override
            public void onFail(String result) {
                // Failures raise a dialog only while the screen is resumed; a failure arriving
                // while paused is dropped without a message.
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, result);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "AddPatient", jsonObject, null);
    }


    /**
     * Books the appointment with the fields that isValidFields filled. AppointmentId is the id of
     * the slot or appointment passed in, or empty when none was passed. The start and end go in
     * the MM-dd-yyyy hh:mm:ss aa pattern.
     */
    private void executeAppointmentBookingService() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppointmentId", appointmentId);
            jsonObject.put("AppointmentIdDEM", "");
            jsonObject.put("AppointmentStart", appointmentStartTime);
            jsonObject.put("AppointmentEnd", appointmentEndTime);
            jsonObject.put("DoctorRecordId", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            jsonObject.put("AppointmentPatientName", patientName);
            jsonObject.put("AppointmentPatientId", patientId);
            jsonObject.put("AppointmentPurpose", appointmentPurpose);
            jsonObject.put("AppointmentStatus", "New Appointment");
            jsonObject.put("AppointmentType", appointmentType);
            jsonObject.put("Location", clinicLocation);
            jsonObject.put("DoctorName", doctorName);
            jsonObject.put("SystemDateTime", "");
            jsonObject.put("OrganizationId", PublicObjects.Login.getLoginModel().getOrganizationid());
            jsonObject.put("PatientMobileNumber", patientMobileNo);
            jsonObject.put("NameAddress", "");
            jsonObject.put("PatientDOB", patientDob);
            jsonObject.put("PatientGender", patientGender);
            jsonObject.put("AppointmentBookFrom", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String result) {
                // The booking is made even when the screen is paused by now, so the callers are
                // still told and the screen still closes; only a destroyed screen drops it.
                if (isDestroyed()) {
                    return;
                }
                Intent intent = null;
                // onCreate sets at most one of these flags. Each broadcast action name must match
                // what the diary or today screen listens for, and a toast confirms the booking
                // when the screen was opened from neither.
                if (IS_FROM_TODAY_APPOINTMENTS) {
                    intent = new Intent("todayAppointmentAdded");
                } else if (IS_FROM_DIARY) {
                    intent = new Intent("diaryAppointmentAdded");
                }
                if (intent != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    Toast.makeText(context, "Appointment Booked", Toast.LENGTH_SHORT).show();
                }
                // The slot list and the patient search screen that launched this screen both get
                // RESULT_OK, so they can refresh after a booking.
                if (IS_FROM_VIEW_SLOT) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                }
                if (getIntent().getStringExtra("fromPath") != null && getIntent().getStringExtra("fromPath").equals("SearchPatientActivity")) {
                    setResult(RESULT_OK);
                }
                finish();

            }

            @Override
            public void onFail(String result) {
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, result);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "AddAppointment", jsonObject, null);
    }

    /**
     * Sets the end from appointmentStartTime, which isValidStartDate must have refreshed first.
     * For example, a start of 03-05-2018 02:30:00 PM with 2 slots of 15 minutes shows 05-03-2018
     * and 03:00 PM. If parsing fails, calendarEnd keeps the current time, so the end shows now
     * plus the duration.
     */
    private void calculateDisplayEndDate() {
        Calendar calendarEnd = Calendar.getInstance(Locale.US);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss aa", Locale.US);
        try {
            Date selectedStartTime = sdf.parse(appointmentStartTime);
            calendarEnd = MyDateUtil.getCalendar(selectedStartTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // end time = start time + number of slots * slot duration (10 minutes when not configured)
        int slotsDuration = (PublicObjects.Login.getLoginModel().getStaffProfileModel().getSlotsDuration() != null && ValidationUtil.isInteger(PublicObjects.Login.getLoginModel().getStaffProfileModel().getSlotsDuration())) ? Integer.parseInt(spinnerNoOfSlot.getSelectedItem().toString()) * Integer.parseInt(PublicObjects.Login.getLoginModel().getStaffProfileModel().getSlotsDuration()) : Integer.parseInt(spinnerNoOfSlot.getSelectedItem().toString()) * 10;
        calendarEnd.add(Calendar.MINUTE, slotsDuration);
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aa", Locale.US);
        textViewEndDate.setText(sdfDate.format(calendarEnd.getTime()));
        textViewEndTime.setText(sdfTime.format(calendarEnd.getTime()));
    }

    /**
     * Joins the shown start date and time, for example "05-03-2018 02:30 PM", and reformats them
     * into appointmentStartTime as "03-05-2018 02:30:00 PM". It stores this even when the checks
     * fail. A date that is not valid, or one that validNextDate rejects, shows a dialog and
     * returns false.
     */
    private boolean isValidStartDate() {
        String strStartDate = textViewStartDate.getText().toString().trim() + " " + textViewStartTime.getText().toString().trim();
        appointmentStartTime = myDateUtil.formatDateTime(strStartDate, "dd-MM-yyyy hh:mm aa", "MM-dd-yyyy hh:mm:ss aa");
        Boolean validDate = MyDateUtil.isValidDate(appointmentStartTime, "MM-dd-yyyy hh:mm:ss aa");
        if (!validDate) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_start_time));
            return false;
        } else if (validDate) {
            if (!(MyDateUtil.validNextDate(appointmentStartTime, "MM-dd-yyyy hh:mm:ss aa"))) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_valid_start_time));
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the checks in order: times, name, DOB or age, gender, mobile number, location. The
     * first failure shows its message and returns false, leaving the patient fields as they were.
     * Only a full pass copies the form into the string fields used by the requests. With no radio
     * button checked, appointmentType keeps its previous value, which is null the first time.
     */
    private boolean isValidFields() {
        spinnerGender.clearFocus();
        // get selected radio button from radioGroup
        int selectedId = radioGroup.getCheckedRadioButtonId();
        // find the radiobutton by returned id
        if (selectedId == radioButtonNewAppointment.getId()) {
            appointmentType = "New Appointment";
        } else if (selectedId == radioButtonFollowup.getId()) {
            appointmentType = "Follow Up";
        }

        if (!isValidStartDate()) {
            return false;
        }

        String strEndDate = textViewEndDate.getText().toString().trim() + " " + textViewEndTime.getText().toString().trim();
        // The end is converted the same way as the start, then it must be a valid date, pass
        // validNextDate, and pass validateTimeSchedule against the start.
        appointmentEndTime = myDateUtil.formatDateTime(strEndDate, "dd-MM-yyyy hh:mm aa", "MM-dd-yyyy hh:mm:ss aa");

        Boolean validDate = MyDateUtil.isValidDate(appointmentEndTime, "MM-dd-yyyy hh:mm:ss aa");
        if (!validDate) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_end_time));
            return false;
        } else if (validDate) {
            if (!(MyDateUtil.validNextDate(appointmentEndTime, "MM-dd-yyyy hh:mm:ss aa"))) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_valid_end_time));
                return false;
            } else if (!MyDateUtil.validateTimeSchedule(appointmentStartTime, appointmentEndTime, "MM-dd-yyyy hh:mm:ss aa")) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.invalid_time_of_schedule_error_msg));
                return false;
            }
        }
        if (textViewName.getText().toString().trim().length() < 1) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_patient_name));
            return false;
        } else if (!ValidationUtil.isValidAlphabets(textViewName.getText().toString().trim())) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_valid_patient_name));
            return false;
        }

        // The DOB is optional: a valid but future DOB fails outright, while an empty or invalid
        // one only makes the age required. For example, an empty DOB with an age of 25 passes.
        boolean flag_date_selected = MyDateUtil.isValidDate(textViewDOB.getText().toString(), "dd-MM-yyyy");
        if (flag_date_selected) {
            flag_date_selected = MyDateUtil.validateNotFutureDate(textViewDOB.getText().toString(), "dd-MM-yyyy");
            if (!flag_date_selected) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.invalid_date_of_birth_error_msg));
                return false;
            }
        }
        Logger.StaticLogger.dispLog("Add Appointment", "Date verified= " + flag_date_selected);
        if (!flag_date_selected) {
            if (editTextAge.getText().toString().trim().length() < 1) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.age_error_msg));
                editTextAge.requestFocus();
                return false;
            }
        }

        if (spinnerGender.getSelectedItemPosition() == 0) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.gender_error_msg));
            spinnerGender.requestFocus();
            return false;
        }

        // Mobile errors are shown inline on the field with setError rather than in a dialog.
        if (editTextMobile.getText().toString().trim().length() < 1) {
            editTextMobile.requestFocus();
            editTextMobile.setError(getString(R.string.error_msg_enter_mobile_number));
            return false;
        } else if (editTextMobile.getText().toString().trim().length() >= 1) {
            if (!ValidationUtil.isValidMobileNumber(editTextMobile.getText().toString().trim())) {
                editTextMobile.requestFocus();
                editTextMobile.setError(getString(R.string.error_msg_enter_valid_mobile_number));
                return false;
            }
        }
        if (textViewClinicLocation.getText().toString().trim().length() < 1) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_booking_location));
            return false;
        }

        patientName = CommonFunctions.removeLeadingSpaces(textViewName.getText().toString().trim());
        patientAge = editTextAge.getText().toString().trim();
        // patientDob is sent only for a valid DOB, and as an empty string otherwise.
        if (flag_date_selected) {
            patientDob = myDateUtil.formatDateTime(textViewDOB.getText().toString().trim(), "dd-MM-yyyy", "dd-MM-yyyy");
        } else {
            patientDob = "";
        }

        // A typed age gets the unit appended, for example "25" plus a space and the selected unit
        // text. This is the same "<n> <unit>" form that displaySearchedPatientDetails splits.
        if (patientAge.length() >= 1) {
            patientAge = patientAge + " " + spinnerAge.getSelectedItem().toString();
        }

        patientGender = spinnerGender.getSelectedItem().toString();
        patientMobileNo = editTextMobile.getText().toString().trim();
        // The location text is kept untrimmed, while the length check above uses the trimmed text.
        clinicLocation = textViewClinicLocation.getText().toString();
        appointmentPurpose = CommonFunctions.removeLeadingSpaces(editTextPurpose.getText().toString().trim());

        Calendar calendarEnd = Calendar.getInstance(Locale.US);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss aa", Locale.US);
        try {
            Date selectedEndTime = sdf.parse(appointmentEndTime);
            calendarEnd = MyDateUtil.getCalendar(selectedEndTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        calendarEnd.add(Calendar.SECOND, -1);
        return true;
    }
}
