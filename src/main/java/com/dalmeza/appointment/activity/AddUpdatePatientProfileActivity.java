/*
 * Shows a patient's details for editing, or a blank form for registering a new patient, and sends
 * the form to the server through Api. onCreate reads the launch intent. A "forAction" of
 * "addPatient" switches to add mode and hides the middle name, last name and booking controls,
 * while a "patientDetails" parcel fills the fields. Save, the keyboard action on the mobile field
 * and the toolbar done item all go through onClick, which runs isValidFields and then calls either
 * the add or the update service. A successful add turns the screen into profile mode, a picked
 * date of birth fills in the age, and a finished booking returns RESULT_OK to the caller.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.callback.DialogListener;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.SearchPatientModel;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.DateRangeActivity;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.utils.ValidationUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUpdatePatientProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private EditText editTextFirstName, editTextMiddleName, editTextLastName, editTextAge, editTextMobile;
    private TextView textViewDOB;
    private Spinner spinnerGender, spinnerAge;
    private Api api;
    private Button buttonSave;
    private Button buttonBookAppointment;
    private String patientId;
    private SearchPatientModel searchPatientModel;
    /**
     * This is false between onPause and onResume. Failure callbacks check it before touching the
     * UI; the add and update successes are applied unless the activity is destroyed.
     */
    private Boolean IS_ACTIVITY_EXIST = true;
    /**
     * Request codes that let onActivityResult tell the date picker's result from the booking
     * screen's result.
     */
    private final int REQUEST_CODE_CALENDER = 1032;
    private final int REQUEST_CODE_ADD_APPOINTMENT = 1033;
    /**
     * Cleaned form values, written only by isValidFields after every check passes. The service
     * builders and their success callbacks read these, so they hold the last validated submission,
     * not the live field text.
     */
    private String patientFirstName, patientMiddleName, patientLastName, patientDob, patientGender, patientAge;
    private String patientMobileNo;
    private MyDateUtil myDateUtil = new MyDateUtil();
    /**
     * Decides on Save whether the add or the update service runs, and picks the toolbar title.
     * onCreate sets it from the intent, and it is cleared once a successful add is acknowledged.
     */
    private Boolean isForAddPatient = false;
    /**
     * filterEndDate is passed to the date picker as its end date. Nothing in this class reassigns
     * either field from its initial empty string.
     */
    private String filterStartDate = "", filterEndDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_profile);
        context = this;
        IS_ACTIVITY_EXIST = true;
        // initViews must run before initListener and setupScreen, which use the view fields.
        // setupScreen must install the spinner adapters before fetDisplayPatientDetails selects a
        // gender by adapter position.
        initViews();
        initListener();
        setupScreen();
        // The null check comes first so equals is never called on a missing extra. In add mode the
        // first name can be prefilled from a "firstName" extra.
        if (getIntent().getStringExtra("forAction") != null && getIntent().getStringExtra("forAction").equals("addPatient")) {
            isForAddPatient = true;
            if (getIntent().getStringExtra("firstName") != null)
                editTextFirstName.setText(getIntent().getStringExtra("firstName"));
            ((LinearLayout) findViewById(R.id.lltMiddleName)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.lltLastName)).setVisibility(View.GONE);
            buttonBookAppointment.setVisibility(View.GONE);
        }
        // setupToolbar runs after the add-mode check because it picks the title from
        // isForAddPatient.
        setupToolbar();
        fetDisplayPatientDetails(getIntent());
    }

    @Override
    protected void onPause() {
        IS_ACTIVITY_EXIST = false;
        // Hides the soft keyboard when the screen loses the foreground, together with clearing the
        // existence flag.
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

    private void initViews() {
        textViewDOB = (TextView) findViewById(R.id.textViewDob);
        spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
        spinnerAge = (Spinner) findViewById(R.id.spinnerAgeType);
        editTextFirstName = (EditText) findViewById(R.id.editTextFirstName);
        editTextMiddleName = (EditText) findViewById(R.id.editTextMiddleName);
        editTextLastName = (EditText) findViewById(R.id.editTextLastName);
        editTextAge = (EditText) findViewById(R.id.editTextAge);
        editTextMobile = (EditText) findViewById(R.id.editTextMobile);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        buttonBookAppointment = (Button) findViewById(R.id.buttonBookAppointment);
    }

    private void setupScreen() {
        ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this, R.array.gender_array, R.layout.my_spinner_item);
        genderAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerGender.setAdapter(genderAdapter);
        ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter.createFromResource(this,
                R.array.age_array, R.layout.my_spinner_item);
        ageAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerAge.setAdapter(ageAdapter);
        // An Enter key event or the IME Done action on the mobile field acts like pressing Save.
        // Returning true consumes the event; any other action falls through to default handling.
        editTextMobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    buttonSave.callOnClick();
                    return true;
                }
                return false;
            }
        });

    }

    private void setupToolbar() {
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which just finishes
        // the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isForAddPatient)
            getSupportActionBar().setTitle(getString(R.string.title_add_patient));
        else
            getSupportActionBar().setTitle(getString(R.string.title_patient_profile));
    }

    private void initListener() {
        textViewDOB.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
        buttonBookAppointment.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view identity against the fields bound in initViews.
        if (view == textViewDOB) {
            openCalenderActivity();
        } else if (view == buttonSave) {
            if (isForAddPatient)
                actForAddPatient();
            else
                actForUpdatePatient();
        } else if (view == buttonBookAppointment) {
            // Hands the current model to the booking screen, whether it came from the intent or
            // was built after a successful add. "fromActivity" is forwarded only when it is
            // "diaryFragment" or "todayFragment", and "fromPath" is always
            // "SearchPatientActivity". The result is handled in onActivityResult under
            // REQUEST_CODE_ADD_APPOINTMENT.
            Intent newIntent = new Intent(context, AddAppointmentActivity.class);
            if (searchPatientModel != null)
                newIntent.putExtra("patientDetails", searchPatientModel);
            if (getIntent().getStringExtra("fromActivity") != null && (getIntent().getStringExtra("fromActivity").equals("diaryFragment") ||
                    getIntent().getStringExtra("fromActivity").equals("todayFragment")))
                newIntent.putExtra("fromActivity", getIntent().getStringExtra("fromActivity"));
            newIntent.putExtra("fromPath", "SearchPatientActivity");
            startActivityForResult(newIntent, REQUEST_CODE_ADD_APPOINTMENT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                gotoBackScreen();
                return true;
            case R.id.menu_done:
                // The done item reuses Save's click path, so both share the add-or-update choice
                // and the same validation.
                buttonSave.callOnClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void gotoBackScreen() {
        finish();
    }

    private void openCalenderActivity1() {
        Intent newIntent = new Intent(this, CalenderActivity.class);
        newIntent.putExtra("date", textViewDOB.getText().toString());
        startActivityForResult(newIntent, REQUEST_CODE_CALENDER);
    }

    /**
     * Opens DateRangeActivity with the current DOB text as its start date. The "validation" byte
     * and the "onlyStartDateCal" flag are read by that screen. The picked date comes back through
     * onActivityResult under REQUEST_CODE_CALENDER.
     */
    private void openCalenderActivity() {
        // Single Calendar display
        Intent newIntent = new Intent(this, DateRangeActivity.class);
        newIntent.putExtra("startDate", textViewDOB.getText().toString());
        newIntent.putExtra("endDate", filterEndDate);
        newIntent.putExtra("validation", (byte) 4);
        newIntent.putExtra("onlyStartDateCal", true);
        startActivityForResult(newIntent, REQUEST_CODE_CALENDER);
    }

    /**
     * Missing extras fall back to 2017, 1, 1. The month goes straight into a "yyyy-MM-dd" pattern,
     * so it is treated as 1-based. For example, 1990, 7, 4 builds "1990-7-4", which is re-rendered
     * as dd-MM-yyyy.
     */
    private void displayCalenderOutput(Intent data) {
        int startYear = data.getIntExtra("startYear", 2017);
        int startMonth = data.getIntExtra("startMonth", 1);
        int startDay = data.getIntExtra("startDay", 1);

        String dispDate;
        dispDate = getDispDate(startYear, startMonth, startDay, "dd-MM-yyyy");
        textViewDOB.setText(dispDate);
        // A date after today clears the field and shows the date-of-birth error. Otherwise the age
        // field is derived from the date.
        Boolean isValidDate = MyDateUtil.validateNotFutureDate(textViewDOB.getText().toString(), "dd-MM-yyyy");
        if (!isValidDate) {
            textViewDOB.setText("");
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.invalid_date_of_birth_error_msg));
        } else
            displayAgeCalculated(dispDate);

    }

    /**
     * Turns the day difference between the DOB and today into an age and a unit index in
     * spinnerAge. 365 or more days gives whole 365-day years at index 0, 31 to 364 gives whole
     * 30-day months at index 1, and 0 to 30 gives days at index 2. Integer division truncates, so
     * 800 days gives 2 at index 0 and 100 days gives 3 at index 1. A negative difference clears
     * the DOB instead.
     */
    private void displayAgeCalculated(String dateString) {
        int years = 0, months = 0;
        String diffDays = myDateUtil.getDiffDays(dateString, myDateUtil.getCurrDateTime("dd-MM-yyyy", null), null);
        editTextAge.setText("");
        // The age is cleared first, so a null or non-integer difference leaves it empty.
        if (diffDays == null || !ValidationUtil.isInteger(diffDays))
            return;
        int days = Integer.parseInt(diffDays);
        if (days >= 365) {
            years = days / 365;
            editTextAge.setText(Integer.toString(years));
            spinnerAge.setSelection(0);
        } else if (days > 30) {
            months = days / 30;
            editTextAge.setText(Integer.toString(months));
            spinnerAge.setSelection(1);
        } else if (days >= 0) {
            editTextAge.setText(Integer.toString(days));
            spinnerAge.setSelection(2);
        } else {
            textViewDOB.setText("");
        }
    }

    /**
     * Builds an unpadded year-month-day string and lets MyDateUtil reformat it into outFormat. It
     * is static, so it needs no activity state.
     */
    public static String getDispDate(int year, int month, int day, String outFormat) {
        String dateStr = year + "-" + month + "-" + day;
        MyDateUtil myDate = new MyDateUtil();
        return myDate.formatDateTime(dateStr, "yyyy-MM-dd", outFormat);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, so a cancelled picker or a cancelled booking leaves the
        // screen as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CALENDER) {
                // The picker result is posted to a Handler, so the DOB and age update on a later
                // pass of the current thread's looper rather than inside onActivityResult.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayCalenderOutput(data);
                    }
                });
            } else if (requestCode == REQUEST_CODE_ADD_APPOINTMENT) {
                // A completed booking is passed back to this screen's caller as RESULT_OK, with an
                // empty intent, and this screen closes.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * Fills the form only when a "patientDetails" parcel is present. Otherwise the fields keep
     * what onCreate set.
     */
    private void fetDisplayPatientDetails(Intent intent) {
        if (intent.getExtras().getParcelable("patientDetails") != null) {
            searchPatientModel = intent.getParcelableExtra("patientDetails");
            displaySearchedPatientDetails();
        }
    }

    private void displaySearchedPatientDetails() {
        // clearPatientFields resets the DOB, age, mobile and spinners before the model's values
        // are applied. The middle and last names are not reset there but are overwritten just
        // below.
        clearPatientFields();
        editTextFirstName.setText(CommonFunctions.removeLeadingSpaces(searchPatientModel.getFirstName()));
        editTextMiddleName.setText(CommonFunctions.removeLeadingSpaces(searchPatientModel.getMiddleName()));
        editTextLastName.setText(CommonFunctions.removeLeadingSpaces(searchPatientModel.getLastName()));
        if (searchPatientModel.getDOB() != null) {
            // The DOB is reparsed and rendered in the same pattern to normalise it. The age shown
            // is then recomputed from that date instead of being read from the model.
            patientDob = myDateUtil.formatDateTime(searchPatientModel.getDOB(), "dd-MM-yyyy", "dd-MM-yyyy");
            textViewDOB.setText(patientDob);
            displayAgeCalculated(patientDob);
        } else
            textViewDOB.setText("");
        editTextMobile.setText(searchPatientModel.getMobileNumber() != null ? searchPatientModel.getMobileNumber() : "");

        // The gender spinner is matched by the model's gender text against the gender_array
        // entries.
        if (searchPatientModel.getGender() != null) {
            ArrayAdapter genderAdapter = (ArrayAdapter) spinnerGender.getAdapter(); //cast to an ArrayAdapter
            int spinnerPosition = genderAdapter.getPosition(searchPatientModel.getGender());
            spinnerGender.setSelection(spinnerPosition);
        }
        // Kept for the update service, which sends it as PatientID.
        patientId = searchPatientModel.getPatientID();
    }

    private void clearPatientFields() {
        editTextFirstName.setText("");
        // The DOB text is set to the hint string, not to empty. isValidFields then has to reject
        // it as a date before a typed age can stand in.
        textViewDOB.setText(getString(R.string.hint_add_appointment_dob));
        editTextMobile.setText("");
        editTextAge.setText("");
        // Index 0 of the gender spinner is what isValidFields rejects as no gender chosen.
        spinnerGender.setSelection(0);
        spinnerAge.setSelection(0);
    }

    private void actForUpdatePatient() {
        // Validation runs first. On failure a dialog or a field error is shown and no request is
        // built.
        KeyboardUtils.hide_keyboard(this);
        if (isValidFields())
            executePatientUpdateProfileService();
    }

    private void actForAddPatient() {
        KeyboardUtils.hide_keyboard(this);
        if (isValidFields())
            executeAddPatientService();
    }

    private void executeAddPatientService() {
        // The add request leaves out MiddleName, LastName and PatientID, whose fields are hidden
        // or not yet known in add mode. FrontStaffId takes the doctor record id from the shared
        // login model.
        JSONObject patientObj = new JSONObject();
        try {
            patientObj.put("FrontStaffId", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            patientObj.put("ClinicId", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
            patientObj.put("MobileNumber", patientMobileNo);
            patientObj.put("FirstName", patientFirstName);
            patientObj.put("DOB", patientDob);
            patientObj.put("Age", patientAge);
            patientObj.put("Gender", patientGender);
        } catch (JSONException e) {
            // A JSONException is only printed. The request is still built with whatever keys were
            // put before it.
            e.printStackTrace();
        }
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String response) {
                // Callbacks may arrive after onPause. The patient is already registered then, so
                // the id and the dialog are still applied; only a destroyed activity drops them.
                if (isDestroyed())
                    return;
                // The response carries a "PatientID:" prefix before the id. The prefix and
                // surrounding whitespace are stripped, so "PatientID: 42" becomes "42".
                patientId = response.replace("PatientID:", "").trim();
                updateDisplayForUpdate();
            }

            @Override
            public void onFail(String response) {
                if (!IS_ACTIVITY_EXIST)
                    return;
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, response);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST)
                    return;
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "AddPatient", patientObj, null);
    }

    private void updateDisplayForUpdate() {
        // Shows the confirmation with a single OK button label. onNo does nothing, so only onYes
        // changes the screen.
        new MyCustom_AlertDialog().pop_Alert_Custom_CallBack(context, "Patient registered successfully.", false, getString(R.string.btn_text_ok), null, new DialogListener() {
            @Override
            public void onYes() {
                // After a successful add (the dialog closes only through OK), a model is built
                // from the submitted values and the screen switches to profile mode. Book
                // Appointment then has patient details, and the next Save goes to the update
                // service.
                searchPatientModel = new SearchPatientModel();
                searchPatientModel.setPatientID(patientId);
                searchPatientModel.setFirstName(patientFirstName);
                // The clinic id is read again from the login model, since the form has no clinic
                // field.
                searchPatientModel.setClinicId(PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
                searchPatientModel.setDOB(patientDob);
                searchPatientModel.setAge(patientAge);
                searchPatientModel.setGender(patientGender);
                searchPatientModel.setMobileNumber(patientMobileNo);
                isForAddPatient = false;
                setupToolbar();
                ((LinearLayout) findViewById(R.id.lltMiddleName)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.lltLastName)).setVisibility(View.VISIBLE);
                buttonBookAppointment.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNo() {
            }
        });
    }

    private void executePatientUpdateProfileService() {
        // The update request sends every field, including the middle and last names and the
        // PatientID taken from the displayed model.
        JSONObject patientObj = new JSONObject();
        try {
            patientObj.put("FrontStaffId", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            patientObj.put("ClinicId", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
            patientObj.put("PatientID", patientId);
            patientObj.put("MobileNumber", patientMobileNo);
            patientObj.put("FirstName", patientFirstName);
            patientObj.put("MiddleName", patientMiddleName);
            patientObj.put("LastName", patientLastName);
            patientObj.put("DOB", patientDob);
            patientObj.put("Age", patientAge);
            patientObj.put("Gender", patientGender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String response) {
                if (isDestroyed())
                    return;
                // The submitted values are copied into the model, so a later Book Appointment
                // passes the edited details without fetching them again. The server's response
                // text is shown as the message.
                searchPatientModel.setFirstName(patientFirstName);
                searchPatientModel.setMiddleName(patientMiddleName);
                searchPatientModel.setLastName(patientLastName);
                searchPatientModel.setGender(patientGender);
                searchPatientModel.setMobileNumber(patientMobileNo);
                searchPatientModel.setDOB(patientDob);
                searchPatientModel.setAge(patientAge);

                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, response);
            }

            @Override
            public void onFail(String response) {
                if (!IS_ACTIVITY_EXIST)
                    return;
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, response);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST)
                    return;
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "UpdatePatientProfile", patientObj, null);
    }

    private boolean isValidFields() {
        // Checks run in a fixed order, and the first failure shows one message and returns false.
        // The name fields are checked first, then the DOB or age, then the gender, then the mobile
        // number.
        spinnerGender.clearFocus();
        if (editTextFirstName.getText().toString().trim().length() < 1) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_first_patient_name));
            return false;
        } else if (!ValidationUtil.isValidAlphabets(editTextFirstName.getText().toString().trim())) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_valid_patient_first_name));
            return false;
        } else if (editTextMiddleName.getText().toString().trim().length() >= 1 && !ValidationUtil.isValidAlphabets(editTextMiddleName.getText().toString().trim())) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_valid_patient_middle_name));
            return false;
        } else if (editTextLastName.getText().toString().trim().length() >= 1 && !ValidationUtil.isValidAlphabets(editTextLastName.getText().toString().trim())) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_valid_patient_last_name));
            return false;
        }
        // A DOB that does not parse skips the future-date check, leaving isValidDate false.
        Boolean isValidDate = MyDateUtil.isValidDate(textViewDOB.getText().toString(), "dd-MM-yyyy");
        if (isValidDate) {
            isValidDate = MyDateUtil.validateNotFutureDate(textViewDOB.getText().toString(), "dd-MM-yyyy");
            if (!isValidDate) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.invalid_date_of_birth_error_msg));
                return false;
            }
        }
        Logger.StaticLogger.dispLog("Add Appointment", "Date verified= " + isValidDate);
        // A DOB that fails to parse or is past today leaves isValidDate false; then a typed age is
        // required instead. An unparseable DOB is not itself an error, so either field can satisfy
        // this check.
        if (!isValidDate && editTextAge.getText().toString().trim().length() < 1) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.age_error_msg));
            editTextAge.requestFocus();
            return false;
        } else if (spinnerGender.getSelectedItemPosition() == 0) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.gender_error_msg));
            spinnerGender.requestFocus();
            return false;
        } else if (editTextMobile.getText().toString().trim().length() < 1) {
            // Mobile problems are shown as an error on the field itself instead of a dialog.
            editTextMobile.requestFocus();
            editTextMobile.setError(getString(R.string.error_msg_enter_mobile_number));
            return false;
        } else if (editTextMobile.getText().toString().trim().length() >= 1 && !ValidationUtil.isValidMobileNumber(editTextMobile.getText().toString().trim())) {
            editTextMobile.requestFocus();
            editTextMobile.setError(getString(R.string.error_msg_enter_valid_mobile_number));
            return false;
        }
        // Values are saved only after every check passes. Names are trimmed, stripped of leading
        // spaces and capitalised on their first letter, so "anna" becomes "Anna" while an empty
        // middle name stays empty.
        patientFirstName = CommonFunctions.removeLeadingSpaces(editTextFirstName.getText().toString().trim());
        patientMiddleName = CommonFunctions.removeLeadingSpaces(editTextMiddleName.getText().toString().trim());
        patientLastName = CommonFunctions.removeLeadingSpaces(editTextLastName.getText().toString().trim());
        patientFirstName = StringUtils.capitalize(patientFirstName);
        patientMiddleName = StringUtils.capitalize(patientMiddleName);
        patientLastName = StringUtils.capitalize(patientLastName);

        patientAge = editTextAge.getText().toString().trim();
        // The DOB is sent only when it validated. An unparsed DOB is sent as an empty string, and
        // the typed age carries the record.
        if (isValidDate)
            patientDob = myDateUtil.formatDateTime(textViewDOB.getText().toString().trim(), "dd-MM-yyyy", "dd-MM-yyyy");
        else
            patientDob = "";
        // A non-empty age gets the selected unit label appended after a space, for example "3"
        // followed by the label at spinner index 1.
        if (patientAge.length() >= 1)
            patientAge += " " + spinnerAge.getSelectedItem().toString();
        // The gender is sent as the spinner's displayed text, the same text
        // displaySearchedPatientDetails matches when it loads a model.
        patientGender = spinnerGender.getSelectedItem().toString();
        patientMobileNo = editTextMobile.getText().toString().trim();
        return true;
    }
}
