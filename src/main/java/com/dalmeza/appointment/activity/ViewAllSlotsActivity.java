/*
 * Shows a doctor's appointment slots grouped by date in a four-column grid, fetched from the
 * "GetAppointmentsByType" service for a window that starts now and ends
 * PublicConstants.aByteViewSlotsNoDays days later. Intent extras read in onCreate choose the mode:
 * as a picker for adding or rescheduling an appointment, a tapped slot is returned to the caller;
 * otherwise each slot has a popup menu to book, delete or cancel. Every request is built from
 * appointmentStartTime and appointmentEndTime, and its response fills freeSlotListToDisplay, the
 * list the adapter renders. Child-screen results and the date-range picker reset that list and
 * refetch, while a cancellation removes the slot locally, and IS_ACTIVITY_EXIST makes each network
 * callback do nothing while the screen is paused.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.adapter.ViewSlotsSectionListAdapter;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.callback.OnGridAdaptorItemClickListener;
import com.dalmeza.appointment.callback.OnPopupMenuItemClickListener;
import com.dalmeza.appointment.common.PublicConstants;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.model.FreeSlotModel;
import com.dalmeza.appointment.model.FreeTimesModel;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.network.parser.DoctorScheduleParser;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.DateRangeActivity;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewAllSlotsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private Context context;
    /**
     * Set true in onCreate and onResume and false in onPause; each ApiListener callback below
     * returns at once when it is false, so a response that arrives while paused is dropped and the
     * grid keeps its old content until the next refresh.
     */
    private Boolean IS_ACTIVITY_EXIST = true;

    private Api api;

    private RecyclerView mRecyclerView;
    private ViewSlotsSectionListAdapter mySectionListAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Position of the cancelled slot, written in the cancel success callback just before
     * deleteCancelledAppointmentItemAndUpdateList reads it.
     */
    private int itemIndexDeleteSlot;
    private int sectionIndexDeleteSlot;
    Handler mHandler;
    private Button buttonMore;
    private TextView textViewErrMessage;

    /**
     * Gson result of the response, used only to test whether any appointments came back; the grid
     * data comes from DoctorScheduleParser instead.
     */
    private ArrayList<AppointList> appointLists;
    /**
     * One FreeSlotModel per date, each holding its FreeTimesModel slots; the section and item
     * positions reported by the adapter index straight into this list. The adapter is built on
     * this list object, so when refreshList swaps in a new list, a new adapter must be made on it,
     * which displayFirstPageList does.
     */
    ArrayList<FreeSlotModel> freeSlotListToDisplay;



    /**
     * Window bounds in "MM-dd-yyyy HH:mm:ss", sent as StartDate and EndDate.
     */
    private String newStartDate, newEndDate;
    private String appointmentStartTime, appointmentEndTime;
    MyDateUtil myDateUtil = new MyDateUtil();
    private Calendar currentCal = Calendar.getInstance(Locale.US);
    /**
     * Must match the pattern appointmentEndTime is built in, since fetchNewRecord parses it with
     * this format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
    /**
     * Passed to shouldShowHeadersForEmptySections, so a date with no slots still shows its header;
     * the placeholder from addDateHeader4NoSlotsDate relies on this.
     */
    private boolean hideEmpty = true;
    private boolean showFooters = false;
    /**
     * 1 makes a successful response rebuild the adapter; a value above 1 appends to the current
     * adapter instead.
     */
    int currentPage = 1;
    /**
     * Request codes that onActivityResult uses to tell which child screen returned.
     */
    private final int REQUEST_CODE_CALENDER = 1035;
    private final int REQUEST_CODE_DELETE_SLOT = 1040;
    private final int REQUEST_CODE_ADD_FREE_SLOT = 1041;
    private final int REQUEST_CODE_ADD_APPOINTMENT = 1042;

    private Boolean IS_FROM_ADD_APPOINTMENT_ACTIVITY = false;
    private Boolean IS_FROM_RESCHEDULE_APPOINTMENT_ACTIVITY = false;
    /**
     * False in both picker modes: the adapter is built without the slot popup menu and the request
     * asks for free slots only.
     */
    private Boolean SHOW_ACTION_MENU_ON_SLOT = true;
    private boolean IS_FROM_DIARY = false;
    private boolean IS_FROM_TODAY_APPOINTMENTS = false;
    /**
     * Passed to DateRangeActivity as the range it opens with.
     */
    private String filterStartDate = "";
    private String filterEndDate = "";
    /**
     * Creates the lists before onCreate; onCreate still replaces freeSlotListToDisplay before
     * initViews hands it to the adapter.
     */
    public ViewAllSlotsActivity() {
        mHandler = new Handler();
        appointLists = new ArrayList();
        freeSlotListToDisplay = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_slots_grid);
        context = ViewAllSlotsActivity.this;
        IS_ACTIVITY_EXIST = true;
        setupToolbar();

        // Picker modes: a tap on a slot returns it through ItemClicked instead of opening the
        // menu.
        if (getIntent().getStringExtra("fromScreen") != null && getIntent().getStringExtra("fromScreen").equals("AddAppointmentActivity")) {
            IS_FROM_ADD_APPOINTMENT_ACTIVITY = true;
            SHOW_ACTION_MENU_ON_SLOT = false;
        }
        if (getIntent().getStringExtra("fromScreen") != null && getIntent().getStringExtra("fromScreen").equals("RescheduleAppointmentActivity")) {
            IS_FROM_RESCHEDULE_APPOINTMENT_ACTIVITY = true;
            SHOW_ACTION_MENU_ON_SLOT = false;
        }

        // Source screen; only the diary source makes onActivityResult send local broadcasts after
        // a slot is added or deleted.
        if (getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("diaryFragment") ) {
            IS_FROM_DIARY = true;
            IS_FROM_TODAY_APPOINTMENTS = false;
        } else if (getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("todayFragment") ) {
            IS_FROM_DIARY = false;
            IS_FROM_TODAY_APPOINTMENTS = true;
        }
        freeSlotListToDisplay = new ArrayList<>();
        initViews();

        // The first window starts at the current time and ends at 23:59:59 on the day N days
        // ahead, where N is aByteViewSlotsNoDays; with N = 7 and today being day D, EndDate is day
        // D+7 at 23:59:59.
        appointmentStartTime = myDateUtil.getCurrDateTime("MM-dd-yyyy HH:mm:ss", null);
        String strCurrentDate = myDateUtil.getCurrDateTime("MM-dd-yyyy", null);
        SimpleDateFormat simpleDate = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        try {
            // Parsing the date-only string drops the time of day, so the day arithmetic below
            // starts from midnight; on a ParseException currentCal keeps its field value, the
            // current time.
            currentCal = MyDateUtil.getCalendar(simpleDate.parse(strCurrentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        currentCal.add(Calendar.DATE, PublicConstants.aByteViewSlotsNoDays);
        appointmentEndTime = simpleDate.format(currentCal.getTime()) + " 23:59:59";
        currentPage = 1;
        executeAllAppointmentService();
    }

    private void fetchNewRecord() {
        // The next window begins at the old end and ends N days later at the same time of day,
        // e.g. an end of day D at 23:59:59 moves to day D+N at 23:59:59. refreshList then clears
        // the list, so the new window replaces the shown one rather than adding to it.
        newStartDate = appointmentEndTime;
        try {
            currentCal = MyDateUtil.getCalendar(dateFormat.parse(newStartDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        currentCal.add(Calendar.DATE, PublicConstants.aByteViewSlotsNoDays);
        newEndDate = dateFormat.format(currentCal.getTime());
        appointmentStartTime = newStartDate;
        appointmentEndTime = newEndDate;

        refreshList();
    }

    private void setupToolbar() {
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch absorbs
            // that, leaving the title unset.
            getSupportActionBar().setLogo(null);
            getSupportActionBar().setTitle(getString(R.string.title_view_slots));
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
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);

        // GRID
        mLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(mLayoutManager);


        mySectionListAdapter = new ViewSlotsSectionListAdapter(this, freeSlotListToDisplay, SHOW_ACTION_MENU_ON_SLOT);
        mySectionListAdapter.setLayoutManager(mLayoutManager);
        // Headers for empty dates stay visible, matching the hideEmpty default used when the
        // adapter is rebuilt.
        mySectionListAdapter.shouldShowHeadersForEmptySections(true);
        mySectionListAdapter.shouldShowFooters(false);
        mRecyclerView.setAdapter(mySectionListAdapter);
    }


    @Override
    public void onClick(View v) {
        // Only the More button pages forward.
        if(v == buttonMore) {
            fetchNewRecord();
        }
    }


    private void executeAllAppointmentService() {
        // Clears any previous error before a new request.
        textViewErrMessage.setText("");
        JSONObject apptListRequestObj = new JSONObject();
        try {
            // Reads the clinic and doctor from the logged-in profile; if any step throws, the
            // catch logs it and the request still goes out with only the keys put so far.
            apptListRequestObj.put("ClinicID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
            apptListRequestObj.put("DoctorID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            apptListRequestObj.put("PatientID", "");
            // The scheduler's slot view shows booked slots too; a picker for booking or
            // rescheduling asks for free slots only.
            String freeSlots = CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.FreeSlots.getValue());
            // With the menu shown, the type is the free-slot and confirmed status strings joined
            // by a comma; in picker modes it is the free-slot string alone.
            apptListRequestObj.put("AppointmentType", SHOW_ACTION_MENU_ON_SLOT ? TextUtils.join(",", new String[]{freeSlots,
                    CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Confirmed.getValue())}) : freeSlots);
            apptListRequestObj.put("LoginType", "Doctor");
            apptListRequestObj.put("StartDate", appointmentStartTime);
            apptListRequestObj.put("EndDate", appointmentEndTime);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The Api is given this listener, the service name and the request body; the three
        // callbacks below report its outcome.
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String strResponse) {
                if(!IS_ACTIVITY_EXIST) {
                    return;
                }

                try {
                    JSONObject responseObject = new JSONObject(strResponse);
                    // A response without "AppointList" throws here and lands in the catch, which
                    // only logs, so the grid is left as it was.
                    String appointList = responseObject.getString("AppointList");
                    Logger.StaticLogger.dispLog("Appointment List=", appointList);


                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<AppointList>>(){}.getType();
                    appointLists = gson.fromJson(appointList, type);

                    if(appointLists != null && appointLists.size() >= 1) {
                        // The same JSON is parsed again into per-date sections, which are what get
                        // appended to the display list.
                        DoctorScheduleParser doctorSchedule = new DoctorScheduleParser(appointList);
                        doctorSchedule.parseNew();

                        // Page 1 rebuilds the adapter on the list; later pages only notify the
                        // existing adapter.
                        if (currentPage == 1) {
                            freeSlotListToDisplay.addAll(doctorSchedule.getResponseResult());
                            displayFirstPageList();
                        }
                        else if(currentPage > 1) {
                            freeSlotListToDisplay.addAll(doctorSchedule.getResponseResult());
                            mySectionListAdapter.notifyDataSetChanged();
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // No appointments: a single empty section for the window's start date is
                        // added so the grid still shows that date's header.
                        if (currentPage == 1) {
                            addDateHeader4NoSlotsDate();
                            displayFirstPageList();
                        } else {
                            addDateHeader4NoSlotsDate();
                            mySectionListAdapter.notifyDataSetChanged();
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException ex) {
                    Logger.StaticLogger.dispLog("JSON Error", ex.toString());
                }
            }

            @Override
            public void onFail(String failureMsg) {
                if(!IS_ACTIVITY_EXIST) {
                    return;
                }

                // Failure hides the grid and shows the server's message in its place.
                textViewErrMessage.setText(failureMsg);
                textViewErrMessage.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onException() {
                if(!IS_ACTIVITY_EXIST) {
                    return;
                }

                // Network exceptions show a fixed connection message instead of a server message.
                textViewErrMessage.setText(getString(R.string.networkConnectionDescriptionString));
                textViewErrMessage.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }, "GetAppointmentsByType", apptListRequestObj , null);
    }


    private void addDateHeader4NoSlotsDate() {
        // Builds an empty section dated at appointmentStartTime and warns with a toast. Only the
        // start date gets a placeholder, however many days the window covers.
        FreeSlotModel freeSlotModel = new FreeSlotModel();
        // Sections carry their date in "yyyy-MM-dd'T'HH:mm:ss", so the window start is converted
        // into that pattern.
        freeSlotModel.setAppointDate(new MyDateUtil().formatDateTime(appointmentStartTime, "MM-dd-yyyy HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss"));
        freeSlotModel.setFreeTimesModels(new ArrayList<FreeTimesModel>());
        freeSlotListToDisplay.add(freeSlotModel);

        String displaySlotDate = new MyDateUtil().formatDateTime(appointmentStartTime, "MM-dd-yyyy HH:mm:ss", "EEEE, dd MMM yyyy");
        Toast.makeText(context, "Sorry, No slots available for " + displaySlotDate, Toast.LENGTH_SHORT).show();
    }

    private void displayFirstPageList() {
        // This creates a throwaway adapter on freeSlotListToDisplay and attaches the listeners;
        // the Runnable below then replaces it with a new adapter and sets the item and popup
        // listeners on that one too.
        setupRecyclerView();
        setItemSelectedListener();

        // runOnUiThread runs the action at once when already on the UI thread and otherwise queues
        // it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mySectionListAdapter = new ViewSlotsSectionListAdapter(context, freeSlotListToDisplay, SHOW_ACTION_MENU_ON_SLOT);
                    // Must follow the reassignment above, because setItemSelectedListener attaches
                    // to whatever adapter the field holds at that moment.
                    setItemSelectedListener();
                    mySectionListAdapter.setLayoutManager(mLayoutManager);
                    mySectionListAdapter.shouldShowHeadersForEmptySections(hideEmpty);
                    mySectionListAdapter.shouldShowFooters(showFooters);
                    mRecyclerView.setAdapter(mySectionListAdapter);
                    mySectionListAdapter.notifyDataSetChanged();
                    mRecyclerView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Wires tap and popup-menu handlers onto the current adapter; it has to be called again each
     * time mySectionListAdapter is replaced. Outside the two picker modes a tap does nothing.
     */
    private void setItemSelectedListener() {
        mySectionListAdapter.setAdaptorItemClickListener(
                new OnGridAdaptorItemClickListener() {
            @Override
            public void ItemClicked(View view, int sectionPosition, int itemPosition) {
                if(IS_FROM_ADD_APPOINTMENT_ACTIVITY) {
                    Intent returnIntent = new Intent();
                    // Indices go back as strings, and the chosen FreeTimesModel travels whole as
                    // "slotDetail".
                    returnIntent.putExtra("sectionIndex", Integer.toString(sectionPosition));
                    returnIntent.putExtra("itemIndex", Integer.toString(itemPosition));
                    // The add-appointment caller may still change the start time; booking from
                    // this screen's own menu passes false.
                    returnIntent.putExtra("startTimeSelectable", true);
                    returnIntent.putExtra("slotDetail", freeSlotListToDisplay.get(sectionPosition).getFreeTimesModels().get(itemPosition));
                    // Activity finished ok, return the data
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }else if (IS_FROM_RESCHEDULE_APPOINTMENT_ACTIVITY) {
                    Intent returnIntent = new Intent();
                    // The reschedule caller receives only the slot, without indices.
                    returnIntent.putExtra("slotDetail", freeSlotListToDisplay.get(sectionPosition).getFreeTimesModels().get(itemPosition));
                    // Activity finished ok, return the data
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        mySectionListAdapter.setPopupMenuClickListener(new OnPopupMenuItemClickListener.GridPopupClickListener() {
            @Override
            public void ItemClicked(int sectionPosition, int itemPosition, int menuItemId) {
                takeActionOnMenuItem(sectionPosition, itemPosition, menuItemId);
            }
        });
    }

    private void takeActionOnMenuItem(int sectionIndex, int itemIndex, int menuItemId) {
        // Ignores positions that no longer exist, for example after the list was replaced by a
        // refresh.
        if (freeSlotListToDisplay.size() > sectionIndex && freeSlotListToDisplay.get(sectionIndex).getFreeTimesModels().size() > itemIndex) {
            switch (menuItemId) {
                case R.id.menu_book_appointment:
                    Intent intent = new Intent(context, AddAppointmentActivity.class);
                    intent.putExtra("sectionIndex", Integer.toString(sectionIndex));
                    intent.putExtra("itemIndex", Integer.toString(itemIndex));
                    intent.putExtra("startTimeSelectable", false);
                    intent.putExtra("slotDetail", freeSlotListToDisplay.get(sectionIndex).getFreeTimesModels().get(itemIndex));
                    startActivityForResult(intent, REQUEST_CODE_ADD_APPOINTMENT);
                    break;

                case R.id.menu_delete_slot:
                    checkActForDeleteCancel(sectionIndex, itemIndex);
                    break;
            }
        }
    }

    private void checkActForDeleteCancel(int sectionIndex, int itemIndex) {
        // A confirmed appointment is cancelled on the server from here; any other slot opens
        // DeleteFreeSlotsActivity, whose OK result triggers a refresh.
        if (CommonFunctions.getAppointmentStatusEnum(freeSlotListToDisplay.get(sectionIndex).getFreeTimesModels().get(itemIndex).getAppointmentStatus()).intValue() == PublicEnum.AppointmentStatusType.Confirmed.getValue()) {
            executeCancelAppointment(sectionIndex, itemIndex);
        }
        else {
            Intent intent = new Intent(context, DeleteFreeSlotsActivity.class);
            intent.putExtra("sectionIndex", Integer.toString(sectionIndex));
            intent.putExtra("itemIndex", Integer.toString(itemIndex));
            intent.putExtra("slotDetail", freeSlotListToDisplay.get(sectionIndex).getFreeTimesModels().get(itemIndex));
            startActivityForResult(intent, REQUEST_CODE_DELETE_SLOT);
        }
    }

    private void executeCancelAppointment(final int sectionPosition, final int itemPosition) {
        JSONObject cancelAppointmentRequestObj = new JSONObject();
        try {
            // Only the two appointment IDs are filled; doctor and times go as empty strings.
            cancelAppointmentRequestObj.put("AppointmentId", freeSlotListToDisplay.get(sectionPosition).getFreeTimesModels().get(itemPosition).getAppointmentId());
            cancelAppointmentRequestObj.put("AppointmentIdDEM", freeSlotListToDisplay.get(sectionPosition).getFreeTimesModels().get(itemPosition).getAppointmentIdDEM());
            cancelAppointmentRequestObj.put("DoctorRecordId", "");
            cancelAppointmentRequestObj.put("AppointmentStart", "");
            cancelAppointmentRequestObj.put("AppointmentEnd", "");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String strResponse) {
                if(!IS_ACTIVITY_EXIST) {
                    return;
                }
                //update data-viewing module
                Toast.makeText(context, getString(R.string.msg_appointment_cancelled), Toast.LENGTH_LONG).show();
                // The cancelled slot is removed locally rather than refetching the window.
                sectionIndexDeleteSlot = sectionPosition;
                itemIndexDeleteSlot = itemPosition;
                deleteCancelledAppointmentItemAndUpdateList(1);
            }

            @Override
            public void onFail(String failureMsg) {
                if(!IS_ACTIVITY_EXIST) {
                    return;
                }

                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, failureMsg);
            }

            @Override
            public void onException() {
                if(!IS_ACTIVITY_EXIST) {
                    return;
                }

                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "CancelAppointment", cancelAppointmentRequestObj, null);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A broadcast is sent only in diary mode; from the today screen there is no broadcast,
        // just the refresh.
        Intent localBroadcastIntent = null;
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DELETE_SLOT) {
            if(IS_FROM_DIARY) {
                localBroadcastIntent = new Intent("diaryAppointmentSlotDeleted");
            }
            if(localBroadcastIntent != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadcastIntent);
            }
            // The refresh is posted to the main looper, so it runs after onActivityResult returns
            // rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
        else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_FREE_SLOT) {
            if(IS_FROM_DIARY) {
                localBroadcastIntent = new Intent("diaryAppointmentSlotAdded");
            }
            if(localBroadcastIntent != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadcastIntent);
            }
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
        else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_APPOINTMENT) {
            // A booked appointment changes slot status, so the whole window is fetched again.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CALENDER) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The range picker's extras are read and the window refetched after this
                    // callback returns.
                    displayCalenderOutput(data);
                }
            });
        }
    }

    /**
     * Removes the slot at the stored position deleteCount times; each removal shifts the next slot
     * into that position, so a count of 2 would remove it and its right-hand neighbour. The size
     * check skips a removal once the section has run short.
     */
    private void deleteCancelledAppointmentItemAndUpdateList(int deleteCount) {
        for (int i = 0; i < deleteCount; i++) {
            //remove the slot from its section
            if (freeSlotListToDisplay.get(sectionIndexDeleteSlot).getFreeTimesModels().size() > itemIndexDeleteSlot) {
                freeSlotListToDisplay.get(sectionIndexDeleteSlot).getFreeTimesModels().remove(itemIndexDeleteSlot);
            }
        }
        mySectionListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_slots, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Hides the soft keyboard before leaving so it does not stay open over the caller.
                KeyboardUtils.hide_keyboard(this);
                gotoBackScreen();
                return true;

            case R.id.menu_date:
                openCalenderActivity();
                return true;
            case R.id.menu_add:
                // An OK result from adding free slots refreshes the list and, in diary mode, sends
                // a broadcast.
                startActivityForResult(new Intent(context, AddFreeSlotsActivity.class), REQUEST_CODE_ADD_FREE_SLOT);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void gotoBackScreen() {
        // Up and Back both return RESULT_CANCELED with this marker extra, so a picker caller gets
        // no slot.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("fromActivity", "ViewAllSlotsActivity");
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        gotoBackScreen();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so any callback after this point is ignored.
        IS_ACTIVITY_EXIST = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_ACTIVITY_EXIST = true;
    }

    private void openCalenderActivity() {
        Intent intent = new Intent(this, DateRangeActivity.class);
        intent.putExtra("startDate", filterStartDate);
        intent.putExtra("endDate", filterEndDate);
        intent.putExtra("validation", (byte) 1);
        startActivityForResult(intent, REQUEST_CODE_CALENDER);
    }

    private void displayCalenderOutput(Intent intent) {
        // Missing extras fall back to the defaults shown here.
        int startYear = intent.getIntExtra("startYear", 2017);
        int startMonth = intent.getIntExtra("startMonth", 1);
        int startDay = intent.getIntExtra("startDay", 1);

        int endYear = intent.getIntExtra("endYear", 2017);
        int endMonth = intent.getIntExtra("endMonth", 1);
        int endDay = intent.getIntExtra("endDay", 1);

        String strStartDate = getDispDate(startYear, startMonth, startDay,  "dd-MM-yyyy");
        String strEndDate = getDispDate(endYear, endMonth, endDay,  "dd-MM-yyyy");

        // Components are joined without zero padding, so month 3 and day 7 of year Y give "Y-3-7",
        // which is reformatted to the month-first pattern the request uses; the start gets
        // midnight and the end 23:59:59 so both whole days are covered.
        String startDate4Server = (startYear + "-" + startMonth + "-" + startDay);
        appointmentStartTime = myDateUtil.formatDateTime(startDate4Server, "yyyy-MM-dd", "MM-dd-yyyy", null);
        appointmentStartTime += " 00:00:00";
        String endDate4Server = (endYear + "-" + endMonth + "-" + endDay);
        appointmentEndTime = myDateUtil.formatDateTime(endDate4Server, "yyyy-MM-dd", "MM-dd-yyyy", null);
        appointmentEndTime += " 23:59:59";

        refreshList();
    }

    private void refreshList() {
        // Starts a new list object and page 1; the adapter keeps showing the old list until the
        // response rebuilds it on the new one.
        currentPage = 1;
        freeSlotListToDisplay = new ArrayList<>();
        executeAllAppointmentService();
    }

    public String getDispDate(int year, int month, int day, String formatPattern) {
        // Joins the parts as unpadded "yyyy-M-d" and reformats them into formatPattern through
        // MyDateUtil.
        String strDate = year + "-" + month + "-" + day;
        return new MyDateUtil().formatDateTime(strDate, "yyyy-MM-dd", formatPattern);
    }
}
