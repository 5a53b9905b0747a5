/*
 * Runs a patient search on each edit of the search box and shows only the answer that matches the
 * text still in the box. Two flags steer it. IS_FROM_ADD_APPOINTMENT_ACTIVITY, fixed in onCreate
 * from the fromScreen extra, chooses between handing a patient or typed name back and opening
 * further screens. IS_ACTIVITY_EXIST, false from onPause to onResume, keeps late network answers
 * away from the views. Further screens are started for result: an OK from them closes this screen
 * with action closeYourSelf, while a profile screen that returns without OK triggers a fresh
 * search of the current text.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.adapter.PatientSearchAdapter;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.callback.OnAdaptorItemClickListener;
import com.dalmeza.appointment.callback.OnPopupMenuItemClickListener;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.SearchPatientModel;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds patients of the clinic with SearchPatient as the user types. Started for result from the
 * booking screen (fromScreen = "AddAppointmentActivity") a row tap returns the patient as
 * patientDetails and Add Patient returns the typed name as newPatientName; otherwise a row opens
 * a menu to view the profile or book, and Add Patient opens the registration screen.
 */
public class SearchPatientActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private EditText editTextSearch;
    private TextView textViewErrMessage;
    private Button buttonAddPatient;
    private RecyclerView recyclerView;
    private PatientSearchAdapter patientSearchAdapter;
    /**
     * Replaced by displaySearchResult with each new answer. The row and menu listeners read it at
     * tap time, so positions refer to the list on screen.
     */
    private ArrayList<SearchPatientModel> searchPatientModels = new ArrayList<>();
    private Api api;
    /**
     * With RESULT_OK both codes are handled alike in onActivityResult; otherwise only this one
     * leads to a new search.
     */
    private final int REQUEST_CODE_PATIENT_PROFILE = 1150;
    private final int REQUEST_CODE_ADD_APPOINTMENT = 1151;
    private Boolean IS_FROM_ADD_APPOINTMENT_ACTIVITY = false;
    /**
     * Starts true and is set again in onCreate and onResume; onPause clears it so callbacks that
     * arrive while the screen is paused or gone return early.
     */
    private Boolean IS_ACTIVITY_EXIST = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_patient);
        context = this;
        IS_ACTIVITY_EXIST = true;
        // The null check comes first because calling equals on a missing extra would throw; any
        // other fromScreen value counts as not coming from the booking screen.
        IS_FROM_ADD_APPOINTMENT_ACTIVITY = getIntent().getStringExtra("fromScreen") != null && getIntent().getStringExtra("fromScreen").equals("AddAppointmentActivity");

        setupToolbar();
        initViews();
        // Must follow initViews, since the listeners attach to the views it looked up.
        initListener();
    }

    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_search_patient));
    }

    private void initViews() {
        editTextSearch = findViewById(R.id.editTextSearch);
        textViewErrMessage = findViewById(R.id.textViewErrMessage);
        buttonAddPatient = findViewById(R.id.buttonAddPatient);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initListener() {
        buttonAddPatient.setOnClickListener(this);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trim means a box holding only spaces counts as empty: the button hides and
                // no request is sent.
                String searchTerm = s.toString().trim();
                // A typed name can always be taken as a new patient; an empty box shows nothing.
                buttonAddPatient.setVisibility(searchTerm.length() >= 1 ? View.VISIBLE : View.GONE);
                if (searchTerm.length() >= 1) {
                    // Each edit sends its own request; typing "Ann" sends "A", "An" and "Ann", and
                    // the callbacks below drop any answer whose term no longer matches the box.
                    executeSearchPatientService(searchTerm);
                } else {
                    // The empty list also replaces the adapter, so old rows vanish when the box is
                    // cleared.
                    displaySearchResult(new ArrayList<SearchPatientModel>(), searchTerm);
                    textViewErrMessage.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == buttonAddPatient) {
            // Trimmed, so "  Ann " goes on as "Ann".
            String newPatientName = editTextSearch.getText().toString().trim();
            if (IS_FROM_ADD_APPOINTMENT_ACTIVITY) {
                // The booking screen registers the new patient itself when the booking is saved.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("newPatientName", newPatientName);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                Intent intent = new Intent(this, AddUpdatePatientProfileActivity.class);
                // forAction addPatient with firstName fills the registration form with the typed
                // text.
                intent.putExtra("forAction", "addPatient");
                intent.putExtra("firstName", newPatientName);
                putFromActivity(intent);
                // Started for result so onActivityResult can close this screen once something is
                // done there, or search again when it comes back without OK.
                startActivityForResult(intent, REQUEST_CODE_PATIENT_PROFILE);
            }
        }
    }

    /**
     * Passes the caller's fromActivity extra on unchanged so later screens get the same value;
     * when it is absent, nothing is added.
     */
    private void putFromActivity(Intent intent) {
        if (getIntent().getStringExtra("fromActivity") != null) {
            intent.putExtra("fromActivity", getIntent().getStringExtra("fromActivity"));
        }
    }

    private void executeSearchPatientService(final String searchTerm) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The clinic id comes from the stored login data, so the request names the signed-in
            // doctor's clinic.
            jsonObject.put("ClinicId", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
            jsonObject.put("SearchTerm", searchTerm);
        } catch (JSONException e) {
            // A failed put only leaves that key out; the request below is still made.
            e.printStackTrace();
        }
        // The field is overwritten on each search; each callback closes over its own searchTerm,
        // not over this field.
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String result) {
                // Answers to earlier keystrokes can arrive late; only the one for the text now in
                // the box is shown.
                if (!IS_ACTIVITY_EXIST || !searchTerm.equals(editTextSearch.getText().toString().trim())) {
                    return;
                }
                Logger.StaticLogger.dispLog("Search Patient", result);
                ArrayList<SearchPatientModel> patients = null;
                try {
                    Type type = new TypeToken<ArrayList<SearchPatientModel>>() {
                    }.getType();
                    // Gson reads the answer as a JSON array of patients; a parse error or a null
                    // result falls through to the empty list below, which shows the not-found
                    // message.
                    patients = new Gson().fromJson(result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (patients == null) {
                    patients = new ArrayList<>();
                }
                displaySearchResult(patients, searchTerm);
                // For example, three patients hide the message, while zero shows
                // text_record_not_found under an empty list.
                if (patients.size() >= 1) {
                    textViewErrMessage.setVisibility(View.GONE);
                } else {
                    textViewErrMessage.setText(getString(R.string.text_record_not_found));
                    textViewErrMessage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String failureMsg) {
                if (!IS_ACTIVITY_EXIST || !searchTerm.equals(editTextSearch.getText().toString().trim())) {
                    return;
                }
                // On failure the old rows are cleared and the failure text is shown in their
                // place.
                displaySearchResult(new ArrayList<SearchPatientModel>(), searchTerm);
                textViewErrMessage.setText(failureMsg);
                textViewErrMessage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onException() {
                // Only the pause check applies here: the connection message shows for whichever
                // search raised it, and the rows on screen stay.
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                textViewErrMessage.setText(getString(R.string.networkConnectionDescriptionString));
                textViewErrMessage.setVisibility(View.VISIBLE);
            }
        }, "SearchPatient", jsonObject, null);
    }

    /**
     * A new adapter per answer, as the adapter takes the searched text (for highlighting) only in
     * its constructor.
     */
    private void displaySearchResult(ArrayList<SearchPatientModel> patients, String searchTerm) {
        searchPatientModels = patients;
        // Both listeners are set on every new adapter; the flag passed in tells the adapter which
        // mode this screen is in.
        patientSearchAdapter = new PatientSearchAdapter(context, searchPatientModels, IS_FROM_ADD_APPOINTMENT_ACTIVITY, searchTerm);
        patientSearchAdapter.setOnItemSelectListener(new OnAdaptorItemClickListener() {
            @Override
            public void ItemClicked(View view, int position) {
                // Only the booking screen's search gets row taps: the patient goes back to it.
                Intent returnIntent = new Intent();
                // The patient goes back whole as a Parcelable, which SearchPatientModel
                // implements.
                returnIntent.putExtra("patientDetails", searchPatientModels.get(position));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        patientSearchAdapter.setPopupMenuClickListener(new OnPopupMenuItemClickListener() {
            @Override
            public void ItemClicked(int position, int menuItemId) {
                if (menuItemId == R.id.menu_view_profile) {
                    Intent intent = new Intent(context, AddUpdatePatientProfileActivity.class);
                    intent.putExtra("patientDetails", searchPatientModels.get(position));
                    putFromActivity(intent);
                    startActivityForResult(intent, REQUEST_CODE_PATIENT_PROFILE);
                } else if (menuItemId == R.id.menu_book_appointment) {
                    Intent intent = new Intent(context, AddAppointmentActivity.class);
                    intent.putExtra("patientDetails", searchPatientModels.get(position));
                    putFromActivity(intent);
                    // fromPath names this screen to the booking screen that is opened.
                    intent.putExtra("fromPath", "SearchPatientActivity");
                    startActivityForResult(intent, REQUEST_CODE_ADD_APPOINTMENT);
                }
            }
        });
        recyclerView.setAdapter(patientSearchAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is never read here, so a null result intent is fine on either branch.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_ADD_APPOINTMENT || requestCode == REQUEST_CODE_PATIENT_PROFILE)) {
            // An appointment was booked further on: this screen closes and tells a booking screen
            // that opened it to close as well.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("action", "closeYourSelf");
            setResult(RESULT_OK, returnIntent);
            finish();
        } else if (requestCode == REQUEST_CODE_PATIENT_PROFILE && editTextSearch.getText().toString().trim().length() >= 1) {
            // The profile may have been added or changed: the list is searched again.
            executeSearchPatientService(editTextSearch.getText().toString().trim());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up closes without setResult, so a caller waiting for a result gets RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard as the screen leaves view; clearing the flag makes pending search
        // callbacks return without touching views.
        KeyboardUtils.hide_keyboard(this);
        IS_ACTIVITY_EXIST = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume, so answers arriving from now on update the screen again.
        IS_ACTIVITY_EXIST = true;
    }
}
