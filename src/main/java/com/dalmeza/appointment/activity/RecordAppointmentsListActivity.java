/*
 * Shows the logged-in doctor's past appointments as a scrolling list, loaded from the
 * "GetAppointmentsByType" service one date window at a time. The first window covers the seven
 * days ending yesterday. Pull-to-refresh reloads the current window from page 1. The date menu
 * opens a range picker, and its result replaces the window. Every request goes through
 * executeAllAppointmentService. Its success callback either rebinds the adapter to a fresh
 * historyAppointLists (page 1) or appends to that list and notifies the adapter (later pages).
 * Callbacks are ignored while the activity is paused, and also when the list they were started for
 * has since been replaced.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.adapter.RecordsAppointmentAdapter;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.callback.OnAdaptorItemClickListener;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.DateRangeActivity;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.views.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAppointmentsListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in onCreate, so it is null for anything evaluated during field initialisation.
     */
    private Context context;
    /**
     * Cleared in onPause and set again in onCreate and onResume; every Api callback returns early
     * while it is false, so a response that arrives while paused is discarded rather than delayed.
     */
    private Boolean IS_ACTIVITY_EXIST = true;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView textViewErrMessage;

    private RecyclerView mRecyclerView;

    private ArrayList<AppointList> appointLists = new ArrayList<>();  // Appointment data list of single page
    /**
     * Replaced by a new instance whenever loading restarts at page 1; the success callback
     * compares against this reference to tell current responses from old ones.
     */
    private ArrayList<AppointList> historyAppointLists = new ArrayList<>(); // Appointment data list of all pages

    private Api api;
    /**
     * Field initialisers run before onCreate, so this instance gets a null context;
     * setupRecyclerView replaces it before the list is shown.
     */
    private RecordsAppointmentAdapter historyAppointmentAdapter = new RecordsAppointmentAdapter(context, historyAppointLists);

    Handler mHandler = new Handler();
    MyDateUtil myDateUtil = new MyDateUtil();

    /**
     * Scratch calendar shared by the window methods; each one resets it from a parsed date before
     * shifting it.
     */
    private Calendar currentCal = Calendar.getInstance(Locale.US);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
    /**
     * Both bounds use "MM-dd-yyyy HH:mm:ss" and are sent as StartDate and EndDate; a start bound
     * always ends in 00:00:00.
     */
    private String appointmentStartTime;
    private String appointmentEndTime;
    /**
     * Page 1 makes a successful response rebind the adapter; higher pages append to the existing
     * list.
     */
    int currentPage = 1;

    /**
     * Matched in onActivityResult to recognise the date picker's answer.
     */
    private final int REQUEST_CODE_CALENDER = 1035;
    private String filterStartDate = "", filterEndDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records_list);
        context = this;
        IS_ACTIVITY_EXIST = true;
        setupToolbar();
        initViews();
        // Views must exist before this call, because executeAllAppointmentService writes to
        // textViewErrMessage and its callbacks touch mRecyclerView.
        fetchFirstPageRecords();
    }

    private void fetchFirstPageRecords() {
        // Formatting today as a date only and parsing it back gives midnight today; if parsing
        // fails, currentCal keeps the current time from its field initialiser.
        String dateString = myDateUtil.getCurrDateTime("MM-dd-yyyy", null);
        try {
            Date currDate = dateFormat.parse(dateString);
            currentCal = MyDateUtil.getCalendar(currDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        currentCal.add(Calendar.DAY_OF_MONTH, -1);
        Date endDate = currentCal.getTime();
        // Example: if today is day 10 of a month, the end bound becomes day 9 at 23:59:59.
        appointmentEndTime = dateFormat.format(endDate) + " 23:59:59";

        currentCal.add(Calendar.DAY_OF_MONTH, -6);
        Date startDate = currentCal.getTime();
        // Six more days back from day 9 gives day 3 at 00:00:00, so the window spans seven whole
        // days.
        appointmentStartTime = dateFormat.format(startDate) + " 00:00:00";

        currentPage = 1;
        // A new list object makes any response still pending from an earlier request count as
        // stale; the adapter keeps the old list until displayFirstPageList rebinds it.
        historyAppointLists = new ArrayList<>();
        executeAllAppointmentService();
    }

    private void fetchNewRecord() {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
        try {
            // Steps back from the start of the previous window, so successive windows never
            // overlap.
            Date prevStartDate = dateTimeFormat.parse(appointmentStartTime);
            currentCal = MyDateUtil.getCalendar(prevStartDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Set end time previous date
        currentCal.add(Calendar.SECOND, -1);
        Date endDate = currentCal.getTime();
        // Example: a previous start of day 3 at 00:00:00 minus one second gives day 2 at 23:59:59
        // as the new end.
        appointmentEndTime = dateTimeFormat.format(endDate);

        // Set start time previous 6 days ago
        try {
            Date prevEndDate = dateTimeFormat.parse(appointmentEndTime);
            // Re-reading the formatted end puts currentCal at exactly the new end bound before the
            // six-day shift.
            currentCal = MyDateUtil.getCalendar(prevEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        currentCal.add(Calendar.DAY_OF_MONTH, -6);
        Date startDate = currentCal.getTime();
        // Example: an end on day 20 gives a start on day 14 at 00:00:00, again seven calendar
        // days.
        appointmentStartTime = dateFormat.format(startDate) + " 00:00:00";

        // Raising the page makes the success callback append this window's rows instead of
        // rebinding the adapter.
        currentPage++;
        executeAllAppointmentService();
    }

    private void setupToolbar() {
        // getSupportActionBar returns null when the theme has no action bar; the catch keeps
        // onCreate going in that case.
        try {
            getSupportActionBar().setLogo(null);
            getSupportActionBar().setTitle(getString(R.string.title_view_records));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        textViewErrMessage = (TextView) findViewById(R.id.textViewErrMessage);
        setupRecyclerView();
        setItemSelectedListener();

    }

    private void setupRecyclerView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Rebuilt here with the real activity context; setItemSelectedListener is then called on
        // this instance.
        historyAppointmentAdapter = new RecordsAppointmentAdapter(context, historyAppointLists);
        mRecyclerView.setAdapter(historyAppointmentAdapter);
    }

    @Override
    public void onRefresh() {
        // Reloads whatever window appointmentStartTime and appointmentEndTime hold now, which may
        // be a picker range, not the default seven days.
        currentPage = 1;
        historyAppointLists = new ArrayList<>();
        executeAllAppointmentService();
    }

    private void executeAllAppointmentService() {
        // The refresh spinner is stopped as soon as the request is sent, not when it is answered.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // Only the text is cleared; the message view keeps its visibility until a callback changes
        // it.
        textViewErrMessage.setText("");


        // The six status labels are joined with commas into the single AppointmentType field.
        ArrayList<String> statusList = new ArrayList<>();
        statusList.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Arrived.getValue()));
        statusList.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.DidNotAttend.getValue()));
        statusList.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Late.getValue()));
        statusList.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Confirmed.getValue()));
        statusList.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.BeingSeen.getValue()));
        statusList.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Seen.getValue()));

        String appointmentTypes = TextUtils.join(",", statusList);
        JSONObject postObject = new JSONObject();
        try {
            // Any exception here, including a null anywhere in the login chain, is caught; the
            // request is still sent with whichever fields were added before it.
            postObject.put("ClinicID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
            postObject.put("DoctorID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            postObject.put("PatientID", "");
            postObject.put("AppointmentType", appointmentTypes);
            postObject.put("LoginType", "Doctor");
            postObject.put("StartDate", appointmentStartTime);
            postObject.put("EndDate", appointmentEndTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Refresh and a new filter start a new list; a page answered after that belongs to an
        // older request and is dropped, so it is not appended to the new list.
        final ArrayList<AppointList> requestedList = historyAppointLists;
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String response) {
                // The identity test uses the list captured when the request was built, not one
                // read when the response arrives.
                if (!IS_ACTIVITY_EXIST || requestedList != historyAppointLists) {
                    return;
                }
                try {
                    Logger.StaticLogger.dispLog("CheckDelay", "Data Fetched");
                    JSONObject result = new JSONObject(response);
                    String appointListJson = result.getString("AppointList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<AppointList>>() {}.getType();
                    // Each page's rows land in appointLists first; a null or empty result counts
                    // as no records.
                    appointLists = gson.fromJson(appointListJson, type);

                    if (appointLists != null && appointLists.size() >= 1) {
                        historyAppointLists.addAll(appointLists);
                        if (currentPage == 1) {
                            // The first non-empty page needs a new adapter, because
                            // historyAppointLists is a different object from the one the current
                            // adapter holds.
                            displayFirstPageList();
                        } else if (currentPage > 1) {
                            historyAppointmentAdapter.notifyDataSetChanged();
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty later page leaves the list already shown unchanged; only an
                        // empty first page shows the not-found message.
                        if (currentPage == 1) {
                            // Could not find any appointment
                            displayNoRecordFound();
                        }
                    }

                } catch (JSONException e) {
                    // A missing "AppointList" key or malformed JSON is only logged, and the screen
                    // stays as it was.
                    Logger.StaticLogger.dispLog("JSON Error", e.toString());
                }
            }

            @Override
            public void onFail(String response) {
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }

                // On failure the server's text replaces the list.
                textViewErrMessage.setText(response);
                textViewErrMessage.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                // Network errors show a fixed message and hide the list.
                textViewErrMessage.setText(getString(R.string.networkConnectionDescriptionString));
                textViewErrMessage.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }, "GetAppointmentsByType", postObject, null);
    }

    private void displayNoRecordFound() {
        // Shown when the first page has no rows; the list is hidden so the message is the only
        // content.
        textViewErrMessage.setText(getString(R.string.text_record_not_found));
        textViewErrMessage.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void displayFirstPageList() {
        mRecyclerView.setVisibility(View.VISIBLE);
        // Binds the adapter to the current list; the previous adapter still refers to the replaced
        // list.
        historyAppointmentAdapter = new RecordsAppointmentAdapter(context, historyAppointLists);
        // The new adapter needs the click listener as well
        setItemSelectedListener();
        mRecyclerView.setAdapter(historyAppointmentAdapter);
        historyAppointmentAdapter.notifyDataSetChanged();
    }

    private void setItemSelectedListener() {
        historyAppointmentAdapter.setOnItemSelectListener(new OnAdaptorItemClickListener() {
            @Override
            public void ItemClicked(View view, int adaptorPosition) {
                // The tapped row is read from the adapter's own list; a null entry makes the tap
                // do nothing.
                if (historyAppointmentAdapter.appointListArrayList.get(adaptorPosition) != null) {
                    Intent appointDetailIntent = new Intent(context, AppointmentDetailActivity.class);
                    appointDetailIntent.putExtra("fromActivity", "recordAppointmentListActivity");
                    // The position is passed as a String, so the detail screen must read it as a
                    // string extra.
                    appointDetailIntent.putExtra("adaptorPosition", Integer.toString(adaptorPosition));
                    // Passing the row object as an extra requires AppointList to be Serializable
                    // or Parcelable.
                    appointDetailIntent.putExtra("appointmentDetails", historyAppointmentAdapter.appointListArrayList.get(adaptorPosition));
                    startActivity(appointDetailIntent);
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_date_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Hides the keyboard before closing so it does not remain on the screen
                // underneath.
                KeyboardUtils.hide_keyboard(RecordAppointmentsListActivity.this);
                finish();
                return true;

            case R.id.menu_date:
                openCalenderActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        IS_ACTIVITY_EXIST = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_ACTIVITY_EXIST = true;
    }


    private void openCalenderActivity() {
        Intent dateIntent = new Intent(this, DateRangeActivity.class);
        // The picker receives these as its initial range.
        dateIntent.putExtra("startDate", filterStartDate);
        dateIntent.putExtra("endDate", filterEndDate);
        dateIntent.putExtra("validation", (byte) 3);
        // The chosen range comes back through onActivityResult under REQUEST_CODE_CALENDER.
        startActivityForResult(dateIntent, REQUEST_CODE_CALENDER);
    }

    private void displayCalenderOutput(Intent data) {
        // These defaults are used only when the picker leaves an extra unset; they resolve to
        // 2017-1-1.
        int startYear = data.getIntExtra("startYear", 2017);
        int startMonth = data.getIntExtra("startMonth", 1);
        int startDay = data.getIntExtra("startDay", 1);
        int endYear = data.getIntExtra("endYear", 2017);
        int endMonth = data.getIntExtra("endMonth", 1);
        int endDay = data.getIntExtra("endDay", 1);

        getDispDate(startYear, startMonth, startDay, "dd-MM-yyyy");
        getDispDate(endYear, endMonth, endDay, "dd-MM-yyyy");

        // The string is not zero-padded, for example "2017-3-5"; it is reformatted from yyyy-MM-dd
        // to MM-dd-yyyy for the server.
        String startDate = startYear + "-" + startMonth + "-" + startDay;
        String serverStartDate = myDateUtil.formatDateTime(startDate, "yyyy-MM-dd", "MM-dd-yyyy", null);
        appointmentStartTime = serverStartDate + " 00:00:00";
        String endDate = endYear + "-" + endMonth + "-" + endDay;
        String serverEndDate = myDateUtil.formatDateTime(endDate, "yyyy-MM-dd", "MM-dd-yyyy", null);
        // Setting the start to 00:00:00 and the end to 23:59:59 includes both chosen days in full.
        appointmentEndTime = serverEndDate + " 23:59:59";

        // A picked range restarts paging at page 1 with a new list, like a refresh.
        currentPage = 1;
        historyAppointLists = new ArrayList<>();
        executeAllAppointmentService();
    }

    /**
     * This return formatted date string from given integer date values
     */
    public String getDispDate(int year, int month, int day, String formatPattern) {
        // Example: (2017, 3, 5) gives "2017-3-5", which is then reformatted from yyyy-MM-dd to
        // formatPattern.
        String strDate = year + "-" + month + "-" + day;
        return new MyDateUtil().formatDateTime(strDate, "yyyy-MM-dd", formatPattern);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker leaves the current window and list untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CALENDER) {
                // Posting defers displayCalenderOutput until after this callback has returned on
                // the main thread.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        displayCalenderOutput(data);
                    }
                });
            }
        }

    }
}
