/*
 * Lets staff add a block of free appointment slots. The user picks a start date and time through
 * DateRangeActivity and a slot count from the spinner, and the end date and time are computed from
 * them. The location starts as the profile's first clinic location and can be replaced through
 * ClinicLocationListActivity. On Done, isValidFields checks start, end, their order and location,
 * and stores appointmentStartTime, appointmentEndTime and clinicLocation.
 * executeAddFreeSlotService then posts them as JSON to the "AddFreeSlots" call.
 * calenderRequestedBy is set before the calendar opens and read when its result comes back.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.common.PublicConstants;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.DateRangeActivity;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.utils.ValidationUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFreeSlotsActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;

    /**
     * This is false while the activity is paused. It gates the spinner and the failure callbacks so
     * they don't touch the UI or show dialogs then.
     */
    private Boolean IS_ACTIVITY_EXIST = true;
    /**
     * Request codes that onActivityResult uses to tell the calendar result from the location-list
     * result.
     */
    private final int REQUEST_CODE_CALENDER = 1035;
    private final int REQUEST_LOCATION_LIST_ACTIVITY = 1140;

    /**
     * calenderRequestedBy is assigned one of these exact references, so the == comparisons in
     * openCalenderActivity and displayCalenderOutput match by identity; a null calenderRequestedBy
     * matches neither.
     */
    private Byte CALENDER_REQUEST_BY_START_DATE=1;
    private Byte CALENDER_REQUEST_BY_END_DATE=2;
    /**
     * The start and end fields, looked up in initViews.
     */
    private TextView textViewStartDate,textViewEndDate;
    private TextView textViewStartTime,textViewEndTime;
    private Spinner spinnerNoOfSlot;
    private CheckBox checkBoxToday;
    private MyDateUtil myDateUtil = new MyDateUtil();
    /**
     * Records which pair of date/time fields the pending calendar result should fill; written in
     * onClick just before the calendar is launched.
     */
    private Byte calenderRequestedBy;
    private TextView textViewClinicLocation;
    private Button buttonDone;
    private Api api;
    private String clinicLocation;
    /**
     * Both hold "MM-dd-yyyy hh:mm:ss aa" strings. The start is rewritten by every isValidStartDate
     * call, and the end only by isValidFields, so they are current only after validation has run.
     */
    private String appointmentStartTime,appointmentEndTime;
    /**
     * True until the first spinner selection callback has been consumed.
     */
    private boolean isOnLoad=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_delete_free_slots);

        context=this;

        IS_ACTIVITY_EXIST = true;

        setupToolbar();
        initViews();
        initListener();
        // Must run after initViews, which assigns textViewClinicLocation.
        displayDefaultLocation();
    }

    private void displayDefaultLocation() {
        // With an empty location list the field stays blank, and isValidFields later rejects the
        // submit with the booking-location message.
        if(PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getLocation().size()>=1)
            textViewClinicLocation.setText(PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getLocation().get(0));
    }

    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_add_free_slots));
    }

    private void initListener() {
        textViewStartDate.setOnClickListener(this);
        textViewStartTime.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        textViewClinicLocation.setOnClickListener(this);

        // Changing the slot count recomputes the end only when the start validates;
        // isValidStartDate itself shows an error dialog if the start is still blank or in the
        // past.
        spinnerNoOfSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!IS_ACTIVITY_EXIST)
                    return;

                // skip the selection fired when the spinner is first populated
                if(isOnLoad){
                    isOnLoad=false;
                    return;
                }

                if(isValidStartDate())
                    calculateDisplayEndDate();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initViews() {
        checkBoxToday= (CheckBox) findViewById(R.id.checkboxToday);
        checkBoxToday.setVisibility(View.INVISIBLE);

        textViewStartDate=(TextView)findViewById(R.id.textViewStartDate);
        textViewEndDate=(TextView)findViewById(R.id.textViewEndDate);
        textViewStartTime=(TextView)findViewById(R.id.textViewStartTime);
        textViewEndTime=(TextView)findViewById(R.id.textViewEndTime);
        spinnerNoOfSlot=(Spinner)findViewById(R.id.spinnerNoOfSlots);
        textViewClinicLocation=(TextView)findViewById(R.id.textViewClinicLocation);
        buttonDone=(Button) findViewById(R.id.buttonDone);

        setUpScreen();
    }

    private void setUpScreen() {

        List<String> slotList = new ArrayList<>();
        // Position i-1 holds the text of i, for example "1", "2", "3", so the selected item parsed
        // as an int is the slot count used in calculateDisplayEndDate.
        for(int i=1;i<=PublicConstants.aByteNoSlots;i++){
            slotList.add(Integer.toString(i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, slotList);
        spinnerNoOfSlot.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {
        // Date and time share one picker, because DateRangeActivity returns both together.
        if (v == textViewStartDate || v == textViewStartTime) {
            calenderRequestedBy=CALENDER_REQUEST_BY_START_DATE;
            openCalenderActivity();
        } else if (v == textViewEndDate ||v==textViewEndTime) {
            calenderRequestedBy=CALENDER_REQUEST_BY_END_DATE;
            openCalenderActivity();
        }
        else if (v==textViewClinicLocation) {
            openLocationListActivity();
        }else if (v == buttonDone) {
            actForAddFreeSlots();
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
        int id = item.getItemId();

        if (id == android.R.id.home) {
            gotoBackScreen();
            return true;
        }else if (id == R.id.menu_done) {
            // Routes the menu Done through onClick so both entry points go through the same
            // validation and request path.
            buttonDone.callOnClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void gotoBackScreen() {
        finish();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so spinner events and failure callbacks arriving while
        // paused are ignored.
        IS_ACTIVITY_EXIST = false;
        KeyboardUtils.hide_keyboard(this);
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

    private void openLocationListActivity() {
        startActivityForResult(new Intent(this,ClinicLocationListActivity.class), REQUEST_LOCATION_LIST_ACTIVITY);
    }

    private void openCalenderActivity() {
        Intent intent = new Intent(this,DateRangeActivity.class);
        // The current field text is passed back so the picker opens on it; the "validation" extra
        // is sent only for the start request.
        if(calenderRequestedBy==CALENDER_REQUEST_BY_START_DATE) {
            intent.putExtra("startDate", textViewStartDate.getText().toString());
            intent.putExtra("endDate", "");
            intent.putExtra("time", textViewStartTime.getText().toString());
            intent.putExtra("validation", (byte) 2);
            intent.putExtra("dateTimeCal", true);
        }else if(calenderRequestedBy==CALENDER_REQUEST_BY_END_DATE) {
            intent.putExtra("startDate", textViewEndDate.getText().toString());
            intent.putExtra("endDate", "");
            intent.putExtra("time", textViewEndTime.getText().toString());
            intent.putExtra("dateTimeCal", true);
        }else {
            // With no request recorded, nothing is launched.
            return;
        }

        startActivityForResult(intent, REQUEST_CODE_CALENDER);
    }

    private void displayCalenderOutput(Intent data) {
        // Defaults apply when an extra is absent, e.g. a missing "hours" and "minutes" yields
        // 9:00.
        int startYear = data.getIntExtra("startYear", 2017);
        int startMonth = data.getIntExtra("startMonth", 1);
        int startDay = data.getIntExtra("startDay", 1);
        int hours = data.getIntExtra("hours", 9);
        int minutes = data.getIntExtra("minutes", 0);

        // The same returned extras fill either the start or the end pair, chosen by
        // calenderRequestedBy.
        if(calenderRequestedBy==CALENDER_REQUEST_BY_START_DATE) {
            textViewStartDate.setText(getDispDate(startYear, startMonth, startDay, "dd-MM-yyyy"));
            textViewStartTime.setText(getDispTime(hours, minutes, "hh:mm aa"));
        }else if(calenderRequestedBy==CALENDER_REQUEST_BY_END_DATE) {
            textViewEndDate.setText(getDispDate(startYear, startMonth, startDay, "dd-MM-yyyy"));
            textViewEndTime.setText(getDispTime(hours, minutes, "hh:mm aa"));
        }
    }

    /**
     * Builds an unpadded "H:m" string, e.g. hours 9 and minutes 5 give "9:5", which is parsed as
     * HH:mm and re-rendered in the requested format.
     */
    public static String getDispTime(int hours,int minutes,String format){
        String appointmentTime = hours + ":" + minutes;
        MyDateUtil myDateUtil = new MyDateUtil();
        return myDateUtil.formatDateTime(appointmentTime, "HH:mm", format);
    }

    /**
     * Builds "yyyy-M-d", e.g. 2017, 3, 7 give "2017-3-7"; since it is parsed with MM, month is
     * treated as 1 to 12.
     */
    public static String getDispDate(int year,int month,int day,String format){
        String date = year+"-"+month+"-"+day;
        MyDateUtil myDateUtil = new MyDateUtil();
        return myDateUtil.formatDateTime(date,"yyyy-MM-dd",format);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The display and end recalculation are posted to the main-thread queue, so they run after
        // this result callback has returned.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CALENDER) {
            checkBoxToday.setChecked(false);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    displayCalenderOutput(data);

                    if(isValidStartDate())
                        calculateDisplayEndDate();

                }
            });
        } else if(resultCode==RESULT_OK && requestCode==REQUEST_LOCATION_LIST_ACTIVITY) {
            // The location is replaced only when an address extra came back; otherwise the
            // previous text stays.
            if (data.getStringExtra("address") != null)
                textViewClinicLocation.setText(data.getStringExtra("address"));
        }
    }

    private void actForAddFreeSlots() {
        KeyboardUtils.hide_keyboard(this);
        if(isValidFields()) {
            executeAddFreeSlotService();
        }
    }

    private void executeAddFreeSlotService() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Uppercasing normalises the letters in the stored times, such as the AM/PM marker,
            // before they are sent.
            jsonObject.put("AppointmentStart", appointmentStartTime.toUpperCase());
            jsonObject.put("AppointmentEnd", appointmentEndTime.toUpperCase());
            jsonObject.put("AppointmentStatus", CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.FreeSlots.getValue()));
            jsonObject.put("DoctorRecordId", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            jsonObject.put("OrganizationId", PublicObjects.Login.getLoginModel().getOrganizationid());
            jsonObject.put("AppointmentBookFrom", "Android");
            jsonObject.put("DoctorName", PublicObjects.Login.getLoginModel().getStaffProfileModel().getFirstName());
            jsonObject.put("Location", clinicLocation);

        } catch (JSONException e) {
            // If a put fails, the request still goes out with the keys added before it.
            e.printStackTrace();
        }

        // The outcome of the "AddFreeSlots" call arrives through this listener's three callbacks.
        api = new Api(context, new ApiListener() {

            @Override
            public void onSuccess(String jsonString) {
                // The slots exist even if the screen is paused when the reply arrives, so the
                // result is still returned and the screen closes; only a destroyed screen drops it.
                if(isDestroyed())
                    return;

                Toast.makeText(context, getString(R.string.msg_slots_added),Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();

                // An empty result intent with RESULT_OK is handed back to whichever screen started
                // this one.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail(String msgError) {
                // Failure dialogs are skipped while the screen is paused, so the error is then not
                // shown at all.
                if(!IS_ACTIVITY_EXIST)
                    return;

                MyCustom_AlertDialog customAlertDialog = new MyCustom_AlertDialog();
                customAlertDialog.pop_Alert_Custom_Message(context, msgError);
            }

            @Override
            public void onException() {
                // A network exception shows the generic network error dialog, again only while the
                // screen is not paused.
                if(!IS_ACTIVITY_EXIST)
                    return;

                MyCustom_AlertDialog customAlertDialog = new MyCustom_AlertDialog();
                customAlertDialog.networkErrorMsg(context, false);
            }
        }, "AddFreeSlots", jsonObject, null);
    }

    /**
     * Reads appointmentStartTime, so callers run isValidStartDate first; if parsing fails, the
     * calendar keeps the current time. Example: start 10:00 AM with 3 slots and a duration of "15"
     * gives 45 minutes and an end of 10:45 AM; a null or non-integer duration uses 10 minutes
     * each, giving 10:30 AM.
     */
    private void calculateDisplayEndDate(){
        Calendar calendarStartDate = Calendar.getInstance(Locale.US);
        Calendar calendarEndDate = Calendar.getInstance(Locale.US);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss aa", Locale.US);
        try {
            calendarStartDate = MyDateUtil.getCalendar(sdf.parse(appointmentStartTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // number of slots times the slot duration, 10 minutes per slot if no valid duration is set
        int slotTime=(PublicObjects.Login.getLoginModel().getStaffProfileModel().getSlotsDuration()!=null
                && ValidationUtil.isInteger(PublicObjects.Login.getLoginModel().getStaffProfileModel().getSlotsDuration()))?(
                Integer.parseInt(spinnerNoOfSlot.getSelectedItem().toString())*Integer.parseInt(PublicObjects.Login.getLoginModel().getStaffProfileModel().getSlotsDuration())):(
                Integer.parseInt(spinnerNoOfSlot.getSelectedItem().toString())*10);

        // Calendar.add carries into the date, e.g. 11:50 PM plus 20 minutes shows 12:10 AM on the
        // next day.
        calendarStartDate.add(Calendar.MINUTE, slotTime); // add dynamic slot time

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        textViewEndDate.setText(dateFormat.format(calendarStartDate.getTime()));
        textViewEndTime.setText(timeFormat.format(calendarStartDate.getTime()));
    }

    private boolean isValidStartDate() {
        // Joins the two display strings into "dd-MM-yyyy hh:mm aa", the shape
        // displayCalenderOutput writes, before converting to the request format.
        String selectedDate = textViewStartDate.getText().toString().trim() + " " + textViewStartTime.getText().toString().trim();
        appointmentStartTime = myDateUtil.formatDateTime(selectedDate, "dd-MM-yyyy hh:mm aa", "MM-dd-yyyy hh:mm:ss aa");

        // A start that does not convert shows the enter-start-time message; a convertible one is
        // then checked against the current date-time in the same format.
        Boolean isValid = MyDateUtil.isValidDate(appointmentStartTime, "MM-dd-yyyy hh:mm:ss aa");
        if (!isValid) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_start_time));
            return false;
        } else if (isValid) {
            String currDateTime = myDateUtil.getCurrDateTime("MM-dd-yyyy hh:mm:ss aa", null);
            isValid = MyDateUtil.validTodayAndNextDate(appointmentStartTime, currDateTime, "MM-dd-yyyy hh:mm:ss aa");
            if (!isValid) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_valid_start_time));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks run in order (start, end format, end date, start/end schedule, location), and each
     * failure shows one dialog and stops, so only the first problem is reported.
     */
    private boolean isValidFields() {
        if(!isValidStartDate())
            return false;

        String selectedEndDate = textViewEndDate.getText().toString().trim() + " " + textViewEndTime.getText().toString().trim();
        // The end is converted the same way as the start, so both strings share the format that
        // validateTimeSchedule and the request expect.
        appointmentEndTime = myDateUtil.formatDateTime(selectedEndDate, "dd-MM-yyyy hh:mm aa", "MM-dd-yyyy hh:mm:ss aa");

        Boolean isValid = MyDateUtil.isValidDate(appointmentEndTime, "MM-dd-yyyy hh:mm:ss aa");
        if (!isValid) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_end_time));
            return false;
        }else if(isValid) {
            isValid = MyDateUtil.validNextDate(appointmentEndTime, "MM-dd-yyyy hh:mm:ss aa");
            if (!isValid) {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_valid_end_time));
                return false;
            }else{
                isValid = MyDateUtil.validateTimeSchedule(appointmentStartTime, appointmentEndTime, "MM-dd-yyyy hh:mm:ss aa");
                if (!isValid) {
                    new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.invalid_time_of_schedule_error_msg));
                    return false;
                }
            }
        }

        if (textViewClinicLocation.getText().toString().trim().length()<1) {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_enter_booking_location));
            return false;
        }
        // clinicLocation is captured only after every check passes, and it is the untrimmed field
        // text that gets sent.
        clinicLocation=textViewClinicLocation.getText().toString();

        return true;
    }
}
