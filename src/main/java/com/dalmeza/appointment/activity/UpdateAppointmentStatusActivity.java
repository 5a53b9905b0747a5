/*
 * Lets the user pick a new status for one appointment from a fixed list and send it to the server.
 * onCreate reads the caller name, appointment id and current status from the launching intent,
 * fills the spinner and preselects that status. The update button and the toolbar done item both
 * end in executeUpdateStatusService, which builds the JSON body and hands it to Api with
 * callbacks. On success the screen shows the server message, broadcasts a refresh to the list it
 * came from, returns the sent status as its result and closes. Failures show a dialog only while
 * the screen is in the foreground.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppointmentStatusActivity extends AppCompatActivity implements View.OnClickListener {

    //Widgets
    private Spinner spinnerStatus;
    private Button buttonUpdateStatus;

    private Context context;
    private String appointmentId;
    private Api api;

    /**
     * Cleared in onPause and set again in onResume, so failure callbacks that arrive while the
     * screen is paused or gone are dropped without touching the UI.
     */
    private Boolean IS_ACTIVITY_EXIST = true;
    /**
     * At most one of these two flags is set, from the fromActivity extra in onCreate, and they
     * decide which refresh broadcast a successful update sends.
     */
    private boolean IS_FROM_DIARY = false;
    private boolean IS_FROM_TODAY_APPOINTMENTS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_appointment_status);
        this.context = this;
        IS_ACTIVITY_EXIST = true;

        setupToolbar();
        // initViews must run before selectPreviousStatus, which reads the adapter that setUpScreen
        // attaches to the spinner.
        initViews();
        initListener();

        //Which screen opened this one
        if (getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("diaryFragment")) {
            // Only diaryFragment and todayFragment set a flag; any other or missing fromActivity
            // value leaves both false, and a successful update then sends no refresh broadcast.
            IS_FROM_DIARY = true;
            IS_FROM_TODAY_APPOINTMENTS = false;
        } else if (getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("todayFragment")) {
            IS_FROM_DIARY = false;
            IS_FROM_TODAY_APPOINTMENTS = true;
        }

        // Without this extra appointmentId stays null, and org.json's put with a null value leaves
        // the AppointmentId key out of the body.
        if (getIntent().getStringExtra("appointmentId") != null) {
            appointmentId = getIntent().getStringExtra("appointmentId");
        }

        //Select previous selected status to modify
        selectPreviousStatus();
    }


    /**
     * show back button and title in the action bar
     */
    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_update_status));
    }

    private void initListener() {
        buttonUpdateStatus.setOnClickListener(this);
    }

    private void initViews() {
        spinnerStatus = (Spinner) findViewById(R.id.spinnerStatus);
        buttonUpdateStatus = (Button) findViewById(R.id.buttonUpdateStatus);

        setUpScreen();
    }

    private void setUpScreen() {

        // The spinner entries come from the appointment_status_array resource, so the status
        // strings sent to the server are exactly those resource texts.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.appointment_status_array, R.layout.my_spinner_item);
        adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerStatus.setAdapter(adapter);

    }

    private void selectPreviousStatus() {
        if (getIntent().getStringExtra("appointmentStatus") != null) {
            ArrayAdapter adapter = (ArrayAdapter) spinnerStatus.getAdapter();
            // getPosition matches the incoming status against the adapter items with equals, so it
            // must be spelled exactly as in the resource array.
            spinnerStatus.setSelection(adapter.getPosition(getIntent().getStringExtra("appointmentStatus")));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == buttonUpdateStatus) {
            KeyboardUtils.hide_keyboard(UpdateAppointmentStatusActivity.this);
            executeUpdateStatusService();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_done:
                // Routes the done item through onClick, so it hides the keyboard and sends the
                // same request as the button.
                buttonUpdateStatus.callOnClick();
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
        // Cleared before super.onPause, so fail and exception callbacks arriving from here on skip
        // their dialogs.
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
     * Update Appointment Status
     */

    private void executeUpdateStatusService() {

        JSONObject jsonObject = new JSONObject();
        // The status sent is the one handed back on success, even if the spinner changes meanwhile.
        final String status = spinnerStatus.getSelectedItem().toString();

        try {
            jsonObject.put("AppointmentId", appointmentId);
            jsonObject.put("Status", status);
            // UpdatedBy is the doctor record id of the logged-in staff profile, so this chain
            // needs a login model to be present in PublicObjects.
            jsonObject.put("UpdatedBy", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Api receives the context, these callbacks, the endpoint name UpdateAppointmentStatus,
        // the body and a null last argument; each press builds a new instance that replaces the
        // field.
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String message) {

                // The status is changed on the server even if the screen is paused by now, so it
                // is still handed back; only a destroyed screen drops it.
                if (isDestroyed())
                    return;

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                //Refresh Today and Diary Screen
                Intent intent = null;
                // Checked in order, today then diary; with neither flag set intent stays null and
                // nothing is broadcast.
                if (IS_FROM_TODAY_APPOINTMENTS) {
                    intent = new Intent("todayAppointmentListRecall");
                } else if (IS_FROM_DIARY) {
                    intent = new Intent("diaryAppointmentListRecall");
                }
                if (intent != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }


                Intent returnIntent = new Intent();
                // The status that was sent, not the spinner's current choice, is what the server
                // stored.
                returnIntent.putExtra("status", status);
                // finish follows setResult, so the status extra reaches the caller when this
                // screen closes.
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onFail(String message) {
                // Unlike onSuccess, which checks only isDestroyed, failures are dropped whenever
                // the screen is paused, so no dialog is raised on a screen in the background.
                if (!IS_ACTIVITY_EXIST)
                    return;

                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, message);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST)
                    return;

                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "UpdateAppointmentStatus", jsonObject, null);
    }
}
