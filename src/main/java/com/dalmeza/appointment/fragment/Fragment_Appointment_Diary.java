/*
 * Shows a doctor's appointment diary: a month calendar built by hand from day cells, with a list
 * of appointments below it. Moving between months or tapping a day sets a date range and asks the
 * server for appointments of the chosen statuses in that range. The reply replaces the list, and
 * the count of non-free appointments on each day becomes a badge on that day's cell. The month
 * fields, the cell list, the selected-date tag and the per-day counters are shared by the calendar
 * and request methods. Local broadcasts from the screens this fragment opens trigger reloads,
 * reschedule, vitals entry and cancellation.
 */
package com.dalmeza.appointment.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.activity.AddAppointmentActivity;
import com.dalmeza.appointment.activity.AppointmentDetailActivity;
import com.dalmeza.appointment.activity.RescheduleSingleAppointmentActivity;
import com.dalmeza.appointment.activity.VitalsActivity;
import com.dalmeza.appointment.adapter.DiaryAppointmentSearchAdapter;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.callback.DialogListener;
import com.dalmeza.appointment.callback.OnAdaptorItemClickListener;
import com.dalmeza.appointment.callback.OnPopupMenuItemClickListener;
import com.dalmeza.appointment.common.PublicConstants;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;
import com.dalmeza.appointment.views.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps its calendar and request state in instance fields that later steps read back.
 * For example, calculateCalendar writes daysInMonth and mCurrMonth, and setNewMonth and dayClicked
 * then read them. Because of this, the order of calls inside each method matters.
 */
@SuppressWarnings("ALL")
public class Fragment_Appointment_Diary extends Fragment implements View.OnClickListener {

    /**
     * Used as the first day of a month when building a GregorianCalendar. It is also subtracted
     * from DAY_OF_WEEK (Sunday is 1) to get the number of leading cells from the previous month.
     */
    private static final int DAY_OFFSET = 1;
    // MMM - Jan, MM - 01 etc as pattern for format MMM yyyy, MM yyyy
    private static final String selectedMonthTemplate = "MMM yyyy";
    /**
     * cellWidth is one seventh of the screen width in pixels, so that seven day cells fill a row.
     * scrWidth is overwritten by calculateScreenWidth before cellWidth is derived from it.
     */
    int cellWidth, scrWidth = 200;
    private View view;
    private Context context;
    private MenuInflater mInflater;
    /**
     * These two flags split the first setup between onActivityCreated and setUserVisibleHint. Only
     * one of the two paths should run the initialisation, depending on whether the fragment was
     * already resumed when it became visible.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;

    private TextView txtTodayUnused, txtSelectedDayMonthYear_Unused, textViewErrMessage;
    private Handler handler;
    private LinearLayout lltEvent_Unused;
    private TextView textViewSun, textViewMon, textViewTue, textViewWed, textViewThu, textViewFri, textViewSat;
    private LinearLayout lltCalendar;
    private ImageView imageViewPrevMonth, imageViewNextMonth;
    private TextView textViewHeaderCurrentMonth;

    /**
     * A single receiver instance is registered for every diary action. It is created in
     * initReceivers, which must run before registerLocalBroadcastforAppointment.
     */
    private BroadcastReceiver mDiaryBroadcastReceiver;
    private Menu mMenu;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Api api;

    /**
     * These names become the month part of each cell tag. They must match what the "MMM" pattern
     * gives in Locale.US, so that the tags parse back with selectedDateTemplate.
     */
    private final String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * February is stored as 28 days. calculateCalendar adds the leap day when the year needs it.
     */
    private final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31,
            31, 30, 31, 30, 31};

    /**
     * The header only reads _calendar. The navigation methods reset it to the first day of the
     * shown month.
     */
    private Calendar _calendar;
    /**
     * month and year hold the shown month, with month 1-based (1 to 12). todayMonth is 0-based
     * like Calendar.MONTH. These two scales must not be mixed.
     */
    private int currentDayOfMonth, month, year, todayMonth, todayYear, daysInMonth;
    /**
     * These are filled by calculateCalendar, with months 0-based. dayClicked compares a tapped
     * date against mCurrYear and mCurrMonth.
     */
    private int mPrevMonth, mNextMonth, mSelectedMonth, mPrevYear, mNextYear, mCurrMonth, mCurrYear;
    /**
     * Each entry has the form "day-KIND-Mon-year", for example "5-CURRMONTHDAYS-Mar-" followed by
     * the year. KIND is OFFMONTHDAYS, CURRMONTHDAYS or CURRDAY. printCalendar splits the entry on
     * "-" into exactly these four parts.
     */
    private List<String> list;
    /**
     * The request range is kept as "MM-dd-yyyy HH:mm:ss" strings. The start is at 00:00:00 and the
     * end at 23:59:59, so that whole days are covered.
     */
    private String appointmentStartTime, appointmentEndTime,
            newStartDate, newEndDate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the layout is inflated here. Views, listeners and data are set up later in
        // onActivityCreated or setUserVisibleHint, once the fragment is visible.
        view = inflater.inflate(R.layout.fragment_diary_appointment, container, false);
        context = getActivity();
        handler = new Handler();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation or screen-size change, the views are looked up again, which also builds
        // a fresh adapter over appointLists. The cell width is then recomputed and the grid
        // redrawn from the existing list, so the shown month stays the same.
        super.onConfigurationChanged(newConfig);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initViews();
                initListener();
            }
        });
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calculateScreenWidth();
                printCalendar();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver object must exist before either setup path registers it; a rebuilt view
        // keeps the one already made, so no registered receiver is lost.
        if (mDiaryBroadcastReceiver == null) initReceivers();

        // Handle it for first time instantiation
        if (!fragmentResume && fragmentVisible) {
            // This branch handles the case where setUserVisibleHint reported visibility before the
            // fragment resumed. It does the same work as the resumed branch in setUserVisibleHint.
            context = getActivity();
            handler = new Handler();
            // An empty tag matches no cell tag, so nothing is highlighted until a day is chosen.
            selectedDateTag = "";

            // runOnUiThread runs the action at once when called on the main thread, as lifecycle
            // callbacks are. So initViews finishes before initListener binds to the adapter it
            // created.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initViews();
                }
            });
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initListener();
                }
            });

            setHasOptionsMenu(true);
            setupCustomToolBar();

            // Posting puts the calendar build and the month fetch after the current main-thread
            // message. The views found above already exist when this runs.
            new Handler().post(new Runnable() {
                public void run() {
                    displayCurrMonthCalendar();
                    fetchWholeMonthRecords();
                }
            });
            // Registering here means broadcasts are handled only after the fragment has been set
            // up at least once.
            registerLocalBroadcastforAppointment();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible while already resumed, it initialises itself here. If
        // it becomes visible before resuming, it only sets fragmentVisible, and onActivityCreated
        // does the work later.
        if (isVisibleToUser && isResumed()) {
            fragmentResume = true;
            fragmentVisible = false;
            context = getActivity();
            handler = new Handler();
            selectedDateTag = "";

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initViews();
                }
            });
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initListener();
                }
            });

            setHasOptionsMenu(true);
            setupCustomToolBar();

            new Handler().post(new Runnable() {
                public void run() {
                    displayCurrMonthCalendar();
                    fetchWholeMonthRecords();
                }
            });
            registerLocalBroadcastforAppointment();
        } else if (isVisibleToUser) {
            // This marks the pending first-time setup for onActivityCreated.
            fragmentResume = false;
            fragmentVisible = true;
        } else {
            fragmentVisible = false;
        }
    }

    private void registerLocalBroadcastforAppointment() {

        // Unregistering first drops every filter held by this receiver. Repeated visibility
        // changes therefore do not stack duplicate registrations, which would make each broadcast
        // run twice.
        if (mDiaryBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mDiaryBroadcastReceiver);
        }

        // The same receiver is added once per action name. onReceive then tells the actions apart
        // by intent.getAction().
        LocalBroadcastManager.getInstance(context).registerReceiver(mDiaryBroadcastReceiver,
                new IntentFilter("diaryAppointmentSlotAdded"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mDiaryBroadcastReceiver,
                new IntentFilter("diaryAppointmentSlotDeleted"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mDiaryBroadcastReceiver,
                new IntentFilter("diaryAppointmentListRecall"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mDiaryBroadcastReceiver,
                new IntentFilter("diaryAppointmentForReschedule"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mDiaryBroadcastReceiver,
                new IntentFilter("diaryAppointmentFillVitals"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mDiaryBroadcastReceiver,
                new IntentFilter("diaryAppointmentRescheduled"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mDiaryBroadcastReceiver,
                new IntentFilter("diaryAppointmentAdded"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mDiaryBroadcastReceiver,
                new IntentFilter("diaryAppointmentCancelled"));
    }

    @Override
    public void onDetach() {
        // This removes all of the receiver's registrations, so broadcasts stop reaching a detached
        // fragment.
        if (mDiaryBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mDiaryBroadcastReceiver);
        }
        super.onDetach();
    }

    private void initReceivers() {
        mDiaryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each action either reloads the whole shown month or acts on one list row.
                // Reloads cover add, reschedule, slot and list-recall events.
                if (intent.getAction().equals("diaryAppointmentListRecall")) {
                    fetchWholeMonthRecords();
                } else if (intent.getAction().equals("diaryAppointmentAdded")) {
                    Toast.makeText(context, context.getString(R.string.msg_appointment_added), Toast.LENGTH_SHORT)
                            .show();
                    fetchWholeMonthRecords();
                } else if (intent.getAction().equals("diaryAppointmentForReschedule")) {
                    // The position arrives as a decimal string. It indexes the current adapter's
                    // filtered list, so it is only meaningful while that list is unchanged. A
                    // missing extra is ignored.
                    if (intent.getStringExtra("adaptorPosition") != null) {
                        int adaptorPosition = Integer.parseInt(intent.getStringExtra("adaptorPosition"));
                        openRescheduleScreen(adaptorPosition);
                    }
                } else if (intent.getAction().equals("diaryAppointmentFillVitals")) {
                    if (intent.getStringExtra("adaptorPosition") != null) {
                        int adaptorPosition = Integer.parseInt(intent.getStringExtra("adaptorPosition"));
                        openFillVitalsScreen(adaptorPosition);
                    }
                } else if (intent.getAction().equals("diaryAppointmentRescheduled")) {
                    fetchWholeMonthRecords();
                } else if (intent.getAction().equals("diaryAppointmentCancelled")) {
                    if (intent.getStringExtra("adaptorPosition") != null) {
                        int adaptorPosition = Integer.parseInt(intent.getStringExtra("adaptorPosition"));
                        cancelAppointment(adaptorPosition);
                    }
                } else if (intent.getAction().equals("diaryAppointmentSlotAdded") ||
                        intent.getAction().equals("diaryAppointmentSlotDeleted")) {
                    fetchWholeMonthRecords();
                }
            }
        };
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    private void setupCustomToolBar() {
        // The cast needs the host to be an AppCompatActivity with a support action bar.
        KeyboardUtils.hide_keyboard(getActivity());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_appointment_diary);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        mInflater = inflater;
        // Clearing first leaves only this fragment's menu items, whatever the host or another
        // fragment added earlier.
        mMenu.clear();
        mInflater.inflate(R.menu.menu_search_control, menu);

        MenuItem searchItem = menu.findItem(R.id.searchControl);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.hint_find_today_appointment));
        // The query hint and the text listener are attached to the search action view that was
        // just inflated.
        search(searchView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // This opens the add form with a free choice of start time. It contrasts with tapping
            // a free slot, which passes the slot and fixes the start time.
            case R.id.addMenu:
                Intent passingIntentInfo = new Intent(getActivity(), AddAppointmentActivity.class);
                passingIntentInfo.putExtra("fromActivity", "diaryFragment");
                passingIntentInfo.putExtra("startTimeSelectable", true);
                startActivity(passingIntentInfo);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This is used when a free slot is tapped. The form gets the slot itself and a position
     * string, and startTimeSelectable is false, so the start time comes from the slot.
     */
    private void openAddAppointmentActivity(int adaptorPosition) {
        Intent passingIntentInfo = new Intent(getActivity(), AddAppointmentActivity.class);
        passingIntentInfo.putExtra("fromActivity", "diaryFragment");
        passingIntentInfo.putExtra("adaptorPosition", Integer.toString(adaptorPosition));
        passingIntentInfo.putExtra("startTimeSelectable", false);
        passingIntentInfo.putExtra("appointmentDetails", diaryAppointmentSearchAdapter.mFilteredList.get(adaptorPosition));
        startActivity(passingIntentInfo);
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                // Filtering is done only on text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String searchTerm) {
                // debounce: filter only once typing pauses
                mHandler.removeCallbacksAndMessages(null);
                // Each keystroke cancels the pending filter and schedules a new one 300 ms later.
                // Typing "abc" quickly therefore filters once, with "abc".
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onQueryChange=" + searchTerm);
                        filterAppointmentList(searchTerm);
                    }
                }, 300);

                return true;
            }
        });
    }

    /**
     * This handler is shared by all debounced search runnables. That lets
     * removeCallbacksAndMessages(null) cancel the previous one.
     */
    private Handler mHandler = new Handler();

    private void filterAppointmentList(String searchTerm) {
        // Filtering is done locally by the adapter's Filter on the list that is already loaded. No
        // request is sent to the server.
        diaryAppointmentSearchAdapter.getFilter().filter(searchTerm);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * This holds the last server reply. It is replaced by a new list on each successful fetch, not
     * filled in place.
     */
    private ArrayList<AppointList> appointLists = new ArrayList<>();
    /**
     * This adapter is built while the fragment object is being constructed, before it is attached,
     * so getActivity() returns null here. setupRecyclerView replaces it with one tied to the
     * activity.
     */
    private DiaryAppointmentSearchAdapter diaryAppointmentSearchAdapter = new DiaryAppointmentSearchAdapter(getActivity(),
            appointLists);

    private void initListener() {
        // Row taps go through mFilteredList, so the position refers to the list as currently
        // filtered by search, not to appointLists.
        diaryAppointmentSearchAdapter.setOnItemSelectListener(new OnAdaptorItemClickListener() {
            @Override
            public void ItemClicked(View view, int position) {
                if (diaryAppointmentSearchAdapter.mFilteredList.get(position) != null) {
                    boolean slotsAvail = false;
                    int status = CommonFunctions.getAppointmentStatusEnum(diaryAppointmentSearchAdapter.mFilteredList
                            .get(position).getAppointmentStatus());
                    if (status == PublicEnum.AppointmentStatusType.FreeSlots.getValue()) {
                        slotsAvail = true;
                    }
                    // A free slot opens the add form prefilled with that slot. Every other status
                    // opens the detail screen.
                    if (slotsAvail && status == PublicEnum.AppointmentStatusType.FreeSlots.getValue()) {
                        openAddAppointmentActivity(position);
                    } else {
                        Intent passingIntentInfo = new Intent(context, AppointmentDetailActivity.class);
                        passingIntentInfo.putExtra("fromActivity", "diaryFragment");
                        passingIntentInfo.putExtra("adaptorPosition", Integer.toString(position));
                        passingIntentInfo.putExtra("appointmentDetails", diaryAppointmentSearchAdapter.mFilteredList
                                .get(position));
                        startActivity(passingIntentInfo);
                    }
                }
            }
        });

        // Popup actions such as reschedule, fill vitals and cancel reach takeActionOnMenuItem only
        // for rows that exist in the filtered list.
        diaryAppointmentSearchAdapter.setPopupMenuClickListener(new OnPopupMenuItemClickListener() {
            @Override
            public void ItemClicked(int adaptorPosition, int menuItemId) {
                if (diaryAppointmentSearchAdapter.mFilteredList.get(adaptorPosition) != null) {
                    takeActionOnMenuItem(adaptorPosition, menuItemId);
                }
            }
        });
    }


    /**
     * This looks up every view and creates the adapter. It must run before anything touches
     * textViewErrMessage, lltCalendar or mRecyclerView.
     */
    private void initViews() {
        textViewErrMessage = (TextView) view.findViewById(R.id.textViewErrMessage);
        initCalendarViews();
        setupRecyclerView(view);
    }

    /**
     * The cell width is computed first, so that the weekday header cells below get the same width
     * as the day cells.
     */
    private void initCalendarViews() {
        // setting up custom calendar
        calculateScreenWidth();
        imageViewPrevMonth = (ImageView) view.findViewById(R.id.imageViewPrevMonth);
        imageViewNextMonth = (ImageView) view.findViewById(R.id.imageViewNextMonth);
        textViewHeaderCurrentMonth = (TextView) view.findViewById(R.id.textViewHeaderCurrMonth);
        textViewSun = (TextView) view.findViewById(R.id.textViewSunday);
        textViewMon = (TextView) view.findViewById(R.id.textViewMonday);
        textViewTue = (TextView) view.findViewById(R.id.textViewTuesday);
        textViewWed = (TextView) view.findViewById(R.id.textViewWednesday);
        textViewThu = (TextView) view.findViewById(R.id.textViewThursday);
        textViewFri = (TextView) view.findViewById(R.id.textViewFriday);
        textViewSat = (TextView) view.findViewById(R.id.textViewSaturday);
        lltCalendar = (LinearLayout) view.findViewById(R.id.lltMainCalendar);

        // Each weekday header gets one seventh of the screen width, which lines it up with the day
        // columns drawn by printCalendar.
        textViewSun.setWidth(cellWidth);
        textViewMon.setWidth(cellWidth);
        textViewTue.setWidth(cellWidth);
        textViewWed.setWidth(cellWidth);
        textViewThu.setWidth(cellWidth);
        textViewFri.setWidth(cellWidth);
        textViewSat.setWidth(cellWidth);

        imageViewPrevMonth.setOnClickListener(this);
        imageViewNextMonth.setOnClickListener(this);
    }

    /**
     * This reads the full display width, not the fragment's own width.
     */
    private void calculateScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        scrWidth = displaymetrics.widthPixels;
        // Integer division drops the remainder. For example, a 1080 px wide screen gives cellWidth
        // 154, and the 2 px left over are unused.
        cellWidth = scrWidth / 7;
        System.out.println("scrWidth=" + scrWidth + "  cellWidth=" + cellWidth);
    }

    @Override
    public void onClick(View v) {
        // Both arrows share one handler, and setNewMonth chooses the direction from the view id.
        switch (v.getId()) {
            case R.id.imageViewNextMonth:
                setNewMonth(v.getId());
                break;
            case R.id.imageViewPrevMonth:
                setNewMonth(v.getId());
                break;
        }
    }

    private void displayCurrMonthCalendar() {
        // Locale.US is used so that the week starts on Sunday and month names are English. That
        // keeps them in line with the months array and the "MMM" patterns.
        _calendar = Calendar.getInstance(Locale.US);
        //Returns Month relative to Calendar.January which starts from 0 as counting begins from 0, here we add +1 to show correctly
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);
        // today is kept 0-based so that calculateCalendar can compare it directly with its own
        // month index and mark the CURRDAY cell.
        todayMonth = _calendar.get(Calendar.MONTH);
        todayYear = _calendar.get(Calendar.YEAR);
        setCurrentDayOfMonth(_calendar.get(Calendar.DAY_OF_MONTH));

        // On the main thread these run at once and in order. calculateCalendar fills list before
        // printCalendar reads it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calculateCalendar(month, year);
            }
        });
        // The header can be set between the two steps because _calendar already holds today's
        // date.
        dispCurrMonthHeader();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                printCalendar();
            }
        });
    }

    /**
     * This remembers the day number to carry over when the month changes.
     */
    private int currSelDay = 0;
    /**
     * This is the cell tag format: day without padding, English short month, four-digit year.
     * printCalendar builds tags in this form from list entries.
     */
    private static final String selectedDateTemplate = "d-MMM-yyyy";
    /**
     * This holds the tag of the highlighted cell, or an empty string for none. It is compared with
     * each cell tag in printCalendar.
     */
    private String selectedDateTag = "";
    /**
     * This format parses the month-start string in fetchWholeMonthRecords, which includes a time
     * part.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
    /**
     * This is a scratch calendar reused by the date arithmetic in several methods. Each method
     * overwrites it before reading it.
     */
    private Calendar currentCal = Calendar.getInstance(Locale.US);
    MyDateUtil myDateUtil = new MyDateUtil();

    private void setNewMonth(int id) {
        final String pattern = "dd";

        // to carry forward same date to next month leading or trailing month, store currentSelDay for next month
        if (selectedDateTag != null && selectedDateTag.length() >= 1) {
            // The day number is taken from the current tag before the tag is cleared. For example,
            // the tag for the 31st gives currSelDay 31.
            currSelDay = Integer.parseInt(myDateUtil.formatDateTime(selectedDateTag, selectedDateTemplate, pattern,
                    null));
        }

        // The display methods below run calculateCalendar on the main thread at once, so month,
        // year and daysInMonth already describe the new month when the switch ends.
        switch (id) {
            case R.id.imageViewNextMonth:
                selectedDateTag = "";
                displaySelectedLeadingDateCalendar();
                break;
            case R.id.imageViewPrevMonth:
                selectedDateTag = "";
                displaySelectedTrailingDateCalendar();
                break;
            default:
                break;
        }

        String selectedDay;
        // The carried-over day is clamped to the new month's length. Moving from the 31st into a
        // 30-day month selects the 30th. If no valid day was ever stored, today's day number is
        // used.
        if (currSelDay > daysInMonth) {
            selectedDay = Integer.toString(daysInMonth);
        } else if (currSelDay >= 1 && currSelDay <= daysInMonth) {
            selectedDay = Integer.toString(currSelDay);
        } else {
            selectedDay = Integer.toString(getCurrentDayOfMonth());
        }

        // month is not zero-padded. For day 30 of month 4 this builds "30-4-" plus the year, which
        // the "d-MM-yyyy" parse below still reads as April 30.
        String newSelectedDate = selectedDay + "-" + month + "-" + year;

        String monthDayYearPattern = "MM-dd-yyyy";
        // The date is converted in two steps, d-MM-yyyy to MM-dd-yyyy and then to the d-MMM-yyyy
        // cell tag. The highlight takes effect on the next redraw, after the month data arrives.
        String formattedSelectedDate = myDateUtil.formatDateTime(newSelectedDate, "d-MM-yyyy", monthDayYearPattern,
                null);
        selectedDateTag = myDateUtil.formatDateTime(formattedSelectedDate, monthDayYearPattern, selectedDateTemplate,
                null);
        Logger.StaticLogger.dispLog("newSelectedDate", newSelectedDate);

        // Counts from the old month are cleared before the new month's request, so stale badges do
        // not carry over.
        clearAppointmentCounter();
        fetchWholeMonthRecords();
    }

    private void dispCurrMonthHeader() {
        // The header uses "MMM yyyy" in Locale.US from _calendar, so _calendar must already point
        // into the shown month.
        String headerMonth = new SimpleDateFormat(selectedMonthTemplate, Locale.US).format(_calendar.getTime());
        textViewHeaderCurrentMonth.setText(headerMonth);
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    /**
     * The index is 0-based. Any value outside 0 to 11 would throw ArrayIndexOutOfBoundsException.
     */
    private String getMonthAsString(int i) {
        return months[i];
    }

    /**
     * This returns the non-leap length. The leap day is added by the caller.
     */
    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
    }

    /**
     * This builds the grid for a 1-based month: leading days from the previous month, all days of
     * this month, and then next-month days until the last week is full. The month and year of the
     * neighbours are stored in the m* fields.
     */
    private void calculateCalendar(int givenMonth, int currYear) {
        // list to fill dates according to grid
        list = new ArrayList<String>();

        // current given month
        int monthIndex = givenMonth - 1;
        getMonthAsString(monthIndex);
        daysInMonth = getNumberOfDaysOfMonth(monthIndex);

        // a calendar instance for the first day of the given month
        GregorianCalendar cal = new GregorianCalendar(currYear, monthIndex, DAY_OFFSET);

        // Previous and next month calculation
        int prevMonth = Calendar.DECEMBER;
        // In January, prevMonth keeps its default of DECEMBER and the previous year is used. In
        // December, the next month wraps to January of the following year.
        int prevYear;
        int prevMonthDays;
        int offMonth;
        int offYear;

        // For December, the previous month is November in the same year, and the trailing days
        // belong to January of currYear plus 1.
        if (monthIndex == Calendar.DECEMBER) {
            prevMonth = monthIndex - 1;
            prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
            prevYear = currYear;

            offMonth = Calendar.JANUARY;
            offYear = currYear + 1;

        } else if (monthIndex == Calendar.JANUARY) {
            // For January, the leading days come from December, which has 31 days, of the year
            // before.
            prevMonthDays = getNumberOfDaysOfMonth(Calendar.DECEMBER);
            prevYear = currYear - 1;

            offMonth = Calendar.FEBRUARY;
            offYear = currYear;

        } else {
            prevMonth = monthIndex - 1;
            prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
            prevYear = currYear;

            offMonth = monthIndex + 1;
            offYear = currYear;
        }

        // DAY_OF_WEEK is 1 for Sunday. After subtracting one, the value equals the number of empty
        // Sunday-first slots before day 1. A month starting on a Wednesday (4) needs 3 leading
        // cells.
        int currentMonthFirstDay = cal.get(GregorianCalendar.DAY_OF_WEEK);
        currentMonthFirstDay -= DAY_OFFSET;

        // The else belongs to the inner if. In a leap year, February itself gains a 29th day, and
        // when March is shown, the leading February days count from 29.
        if (cal.isLeapYear(cal.get(Calendar.YEAR)))
            if (givenMonth == 2)
                ++daysInMonth;
            else if (givenMonth == 3)
                ++prevMonthDays;

        // Days from Previous Month
        for (int frameDay = 0; frameDay < currentMonthFirstDay; frameDay++) {
            // The leading cells take the last days of the previous month in order. With 30
            // previous days and 3 leading cells, frameDay 0, 1 and 2 give days 28, 29 and 30.
            int day = (prevMonthDays - currentMonthFirstDay) + frameDay + 1;
            list.add(String.valueOf(day) + "-OFFMONTHDAYS-" + getMonthAsString(prevMonth)
                    + "-" + prevYear);
        }

        // Days from Current Month
        for (int currDay = 1; currDay <= daysInMonth; currDay++) {
            // Only the real current day of the current month and year is tagged CURRDAY. The same
            // day number in other months stays CURRMONTHDAYS.
            if (currDay == getCurrentDayOfMonth() && monthIndex == todayMonth && currYear == todayYear) {
                list.add(String.valueOf(currDay) + "-CURRDAY-" + getMonthAsString(monthIndex) + "-" + currYear);
            } else {
                list.add(String.valueOf(currDay) + "-CURRMONTHDAYS-" + getMonthAsString(monthIndex) + "-" + currYear);
            }

        }

        // Days From Next Month, the bound is re-evaluated as the list grows until the last week is full
        for (int j = 0; j < list.size() % 7; j++) {
            // The bound list.size() % 7 is re-read after each add and grows along with j until it
            // wraps to 0. For example, 31 entries give remainder 3, then 4, 5 and 6; four cells
            // are added and the list ends at 35. A list already at a multiple of 7 gets none.
            list.add(String.valueOf(j + DAY_OFFSET) + "-OFFMONTHDAYS-" + getMonthAsString(offMonth) + "-"
                    + offYear);
        }

        // These record the shown month (0-based) and its neighbours. dayClicked compares a tapped
        // off-month date against them.
        mCurrMonth = monthIndex;
        mPrevMonth = prevMonth;
        mNextMonth = offMonth;

        mCurrYear = currYear;
        mPrevYear = prevYear;
        mNextYear = offYear;

        Logger.StaticLogger.dispLog("todayMonth", todayMonth + "");
        Logger.StaticLogger.dispLog("todayYear", todayYear + "");
        Logger.StaticLogger.dispLog("getCurrentDayOfMonth()", getCurrentDayOfMonth() + "");
        Logger.StaticLogger.dispLog("daysInMonth", daysInMonth + "");
        Logger.StaticLogger.dispLog("month", month + "");
        Logger.StaticLogger.dispLog("year", year + "");

        Logger.StaticLogger.dispLog("mCurrMonth", mCurrMonth + "");
        Logger.StaticLogger.dispLog("mPrevMonth", mPrevMonth + "");
        Logger.StaticLogger.dispLog("mNextMonth", mNextMonth + "");

        Logger.StaticLogger.dispLog("mCurrYear", mCurrYear + "");
        Logger.StaticLogger.dispLog("mPrevYear", mPrevYear + "");
        Logger.StaticLogger.dispLog("mNextYear", mNextYear + "");

        // The day counters are per shown month, so they are reset whenever a new grid is built.
        clearAppointmentCounter();
    }

    /**
     * Confirmed counts are indexed by day of month 1 to 31, so 32 slots are needed. Index 0 is
     * never set from a date.
     */
    private int[] appointmentConfirmCount = new int[32];

    /**
     * This redraws the whole grid from list. Every 7 entries become one horizontal row, and each
     * cell is tagged, coloured, marked with its count and highlighted if selected.
     */
    private void printCalendar() {
        lltCalendar.removeAllViews();
        // Starting at -1 makes index 0 open the first row without adding an empty row.
        int lastWeekCount = -1;

        LinearLayout row = null;
        Logger.StaticLogger.dispLog("CheckDelay", "Start Calendar Printing");

        // The loop runs one step past the end. Because calculateCalendar always leaves a multiple
        // of 7 entries, index list.size() starts a new week, adds the last row and hits the break
        // before list.get is reached.
        for (int i = 0; i <= list.size(); i++) {
            int weekCount = i / 7;

            // At each week boundary the row just filled is added to the calendar, then a new row
            // is started.
            if (lastWeekCount != weekCount) {
                lastWeekCount = weekCount;
                if (weekCount != 0) {
                    lltCalendar.addView(row);
                }
                if (i >= list.size()) {
                    break;
                }
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
            }
            View cellLayout;
            cellLayout = getActivity().getLayoutInflater().inflate(R.layout.calendar_item_cell, row, false);
            TextView textViewDayNo = (TextView) cellLayout.findViewById(R.id.textViewDayNo);
            TextView textViewEventMarker = (TextView) cellLayout.findViewById(R.id.textViewEventMarker);
            textViewDayNo.setMinimumWidth(0);
            textViewDayNo.setWidth(cellWidth - 1);
            textViewDayNo.setMinimumHeight(0);
            textViewDayNo.setHeight(cellWidth - 1);
            textViewDayNo.setGravity(Gravity.CENTER);
            // The cell id is the index into list, so ids run from 0 upward and repeat in every
            // month.
            textViewDayNo.setId(i);
            textViewDayNo.setPadding(1, 1, 1, 1);
            textViewDayNo.setBackgroundColor(ContextCompat.getColor(context, R.color.calendar_cell_bg_color));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(1, 1, 1, 1);
            textViewDayNo.setLayoutParams(params);
            textViewDayNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayClicked(v);
                }
            });

            // The entry is split into day, kind, month name and year. The cell tag rebuilds it
            // without the kind part, in the same d-MMM-yyyy form as selectedDateTemplate.
            String[] dayParts = list.get(i).split("-");
            String theDay = dayParts[0];
            String theDayColor = dayParts[1];
            String theMonth = dayParts[2];
            String theYear = dayParts[3];
            textViewDayNo.setText(theDay);
            textViewDayNo.setTag(theDay + "-" + theMonth + "-" + theYear);

            if (dayParts[1].equals("OFFMONTHDAYS")) {
                textViewDayNo.setTextColor(ContextCompat.getColor(context, R.color.offMonthTextColor));
            }
            if (dayParts[1].equals("CURRMONTHDAYS")) {
                textViewDayNo.setTextColor(ContextCompat.getColor(context, R.color.currMonthDayNoTextColor));
            }
            if (dayParts[1].equals("CURRDAY")) {
                textViewDayNo.setTextColor(ContextCompat.getColor(context, R.color.todayDayNoTextColor));
            }

            // Badges are drawn only on this month's days, because the counters are indexed by day
            // number alone. Leading and trailing cells share day numbers with this month, and a
            // badge there would show this month's count.
            if (dayParts[1].equals("CURRMONTHDAYS") || dayParts[1].equals("CURRDAY")) {
                if (appointmentConfirmCount[Integer.parseInt(theDay)] > 0) {
                    textViewEventMarker.setText(Integer.toString(appointmentConfirmCount[Integer.parseInt(theDay)]));
                    textViewEventMarker.setVisibility(View.VISIBLE);
                }
            }

            // The selected colours are applied last, so they override the kind colour for the
            // matching cell.
            if (selectedDateTag.equals(textViewDayNo.getTag())) {
                textViewDayNo.setBackgroundColor(ContextCompat.getColor(context, R.color.selectedDayCellBackColor));
                textViewDayNo.setTextColor(ContextCompat.getColor(context, R.color.selectedCellTextColor));
            }
            row.addView(cellLayout);
        }
        Logger.StaticLogger.dispLog("CheckDelay", "End Calendar Printing");
    }

    /**
     * A tap highlights the tapped cell at once, records its tag, moves the calendar if the day
     * belongs to a neighbouring month, and requests that single day's appointments.
     */
    private void dayClicked(View view) {
        ((TextView) view).setBackgroundColor(ContextCompat.getColor(context, R.color.selectedDayCellBackColor));
        // The tag is in d-MMM-yyyy form and is converted below to MM-dd-yyyy for parsing and for
        // the request range.
        selectedDateTag = (String) view.getTag();

        String monthDayYearPattern = "MM-dd-yyyy";
        String selectedDateString = myDateUtil.formatDateTime(selectedDateTag, selectedDateTemplate, monthDayYearPattern,
                null);

        Logger.StaticLogger.dispLog("daySelected", selectedDateTag);

        SimpleDateFormat dateFormat = new SimpleDateFormat(monthDayYearPattern, Locale.US);
        try {
            // If parsing fails, the error is only printed and currentCal keeps its earlier value,
            // so the month comparison below uses that older date.
            currentCal = MyDateUtil.getCalendar(dateFormat.parse(selectedDateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int dayMonthSelected = currentCal.get(Calendar.MONTH);
        // compare year and month together so off-month days across a year boundary move the right way
        int selectedMonthIndex = currentCal.get(Calendar.YEAR) * 12 + dayMonthSelected;
        // The months are compared as year*12+month, so a year change counts correctly. While
        // January (mCurrMonth 0) is shown, a leading December cell from the year before gives an
        // index one lower than the shown one, so the calendar steps back.
        int shownMonthIndex = mCurrYear * 12 + mCurrMonth;
        if (selectedMonthIndex > shownMonthIndex) {
            displaySelectedLeadingDateCalendar();
        } else if (selectedMonthIndex < shownMonthIndex) {
            displaySelectedTrailingDateCalendar();
        } else {
            // For a day in the shown month, only a redraw is needed to move the highlight. The
            // counters are left as they are.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    printCalendar();
                }
            });
        }
        Logger.StaticLogger.dispLog("dayMonthSelected", dayMonthSelected + "");
        // The request covers just this day. The list below the calendar then shows only that day's
        // appointments.
        fetchSelectedDateRecords(selectedDateString);
    }

    /**
     * Every slot, including unused index 0, is set back to zero.
     */
    private void clearAppointmentCounter() {
        int counter = 0;
        int len = appointmentConfirmCount.length;
        for (int i = 0; i < len; i++) {
            appointmentConfirmCount[i] = counter;
        }
    }

    /**
     * This steps the shown month back by one, wrapping January to December of the previous year.
     * The grid is rebuilt and drawn at once, and the header follows.
     */
    private void displaySelectedTrailingDateCalendar() {
        clearAppointmentCounter();
        // month is 1-based, so a value of 1 or less wraps to 12 and year is decremented.
        if (month <= 1) {
            month = 12;
            --year;
        } else
            --month;
        // When called on the main thread, calculateCalendar finishes before printCalendar reads
        // list.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calculateCalendar(month, year);
            }
        });
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                printCalendar();
            }
        });
        // first day of the month, so a longer previous day number cannot roll the header into another month
        _calendar.set(year, month - 1, 1);
        this.dispCurrMonthHeader();
    }

    /**
     * This steps the shown month forward by one, wrapping December to January of the next year. It
     * mirrors displaySelectedTrailingDateCalendar.
     */
    private void displaySelectedLeadingDateCalendar() {
        clearAppointmentCounter();
        // A 1-based month above 11 can only be 12, which wraps to 1 with the year advanced.
        if (month > 11) {
            month = 1;
            ++year;
        } else
            ++month;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calculateCalendar(month, year);
            }
        });
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                printCalendar();
            }
        });
        // first day of the month, so a longer previous day number cannot roll the header into another month
        _calendar.set(year, month - 1, 1);
        this.dispCurrMonthHeader();
    }


    /**
     * This binds the list view to a new adapter over appointLists. Any previous adapter and the
     * listeners set on it are replaced.
     */
    private void setupRecyclerView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        // The list is given the full screen height, which makes it a fixed-height area inside the
        // outer NestedScrollView.
        layoutParams.height = getResources().getDisplayMetrics().heightPixels;
        mRecyclerView.setHasFixedSize(true);

        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity(),
                WrapContentLinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(wrapContentLinearLayoutManager);

        // The adapter is rebuilt here with the activity as its context. It replaces the one made
        // when the field was initialised.
        diaryAppointmentSearchAdapter = new DiaryAppointmentSearchAdapter(getActivity(), appointLists);
        mRecyclerView.setAdapter(diaryAppointmentSearchAdapter);
        diaryAppointmentSearchAdapter.notifyDataSetChanged();
    }


    private void fetchDisplayTodayAppointmentList() {
        String datePattern = "MM-dd-yyyy";
        String todayDate = myDateUtil.getCurrDateTime(datePattern, null);
        appointmentStartTime = todayDate + " 00:00:00";

        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);
        try {
            currentCal = MyDateUtil.getCalendar(dateFormat.parse(todayDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        currentCal.add(Calendar.DATE, PublicConstants.aByteDiaryNoDays);
        String nextFiveDaysDate = dateFormat.format(currentCal.getTime());
        appointmentEndTime = todayDate + " 23:59:59";
        currentPage = 1;
        executeAllAppointmentService();
    }

    /**
     * The request range is set to the whole given day, and only that day's badge count is reset.
     * displayAppointmentList then adds that day's appointments back, while the badges of other
     * days keep their month totals.
     */
    private void fetchSelectedDateRecords(String selectedDateString) {
        appointmentStartTime = selectedDateString + " 00:00:00";
        appointmentEndTime = selectedDateString + " 23:59:59";

        final String pattern = "dd";
        // The day is taken from the MM-dd-yyyy string. For example, "03-07-" plus the year gives
        // "07", that is 7.
        String date = myDateUtil.formatDateTime(selectedDateString, "MM-dd-yyyy", pattern,
                null);
        int selectedDate = Integer.parseInt(date);
        appointmentConfirmCount[selectedDate] = 0;
        executeAllAppointmentService();

    }


    int currentPage = 1;

    /**
     * The request range is set from the first to the last day of the shown month, all counters are
     * cleared, and the month is reloaded.
     */
    private void fetchWholeMonthRecords() {
        // The month is zero-padded to match dateFormat. Month 2 gives "02-01-" followed by the
        // year and " 00:00:00".
        appointmentStartTime = String.format("%02d", month) + "-01-" + year + " 00:00:00";
        try {
            currentCal = MyDateUtil.getCalendar(dateFormat.parse(appointmentStartTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Adding one month to the first day gives the first day of the next month. For February
        // that is March 1.
        currentCal.add(Calendar.MONTH, 1);

        String monthDayYearPattern = "MM-dd-yyyy";
        SimpleDateFormat monthDayYearFormat = new SimpleDateFormat(monthDayYearPattern, Locale.US);
        appointmentEndTime = monthDayYearFormat.format(currentCal.getTime()) + " 23:59:59";

        // DateFormat.parse(String) reads only the leading date and ignores the trailing time text,
        // so monthDayYearFormat accepts this string.
        try {
            currentCal = MyDateUtil.getCalendar(monthDayYearFormat.parse(appointmentEndTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Stepping back one day from the next month's first day gives the last day of the shown
        // month, which is the 28th or 29th for February. This avoids relying on the daysOfMonth
        // table.
        currentCal.add(Calendar.DATE, -1);
        String endDateFinal = monthDayYearFormat.format(currentCal.getTime());
        appointmentEndTime = endDateFinal + " 23:59:59";
        Logger.StaticLogger.dispLog("endDateFinal", endDateFinal);

        currentPage = 1;
        clearAppointmentCounter();
        executeAllAppointmentService();
    }

    /* requests appointments with the statuses Arrived, DidNotAttend, Late,
                 Confirmed, BeingSeen and Seen, and the free slots, in the current date range */
    private void executeAllAppointmentService() {

        // The previous error text is cleared before each request, so an old message does not
        // linger if the call succeeds.
        textViewErrMessage.setText("");

        List<String> types = new ArrayList<String>();
        types.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Arrived.getValue()));
        types.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.DidNotAttend.getValue()));
        types.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Late.getValue()));
        types.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Confirmed.getValue()));
        types.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.BeingSeen.getValue()));
        types.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Seen.getValue()));
        types.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.FreeSlots.getValue()));

        // The statuses are sent as one comma-separated string in the AppointmentType field.
        String appointmentTypes = TextUtils.join(",", types);

        JSONObject jsonObject = new JSONObject();
        try {
            // Clinic and doctor ids are read from the logged-in staff profile. PatientID is left
            // empty, so the request is not limited to one patient.
            jsonObject.put("ClinicID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
            jsonObject.put("DoctorID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            jsonObject.put("PatientID", "");
            jsonObject.put("AppointmentType", appointmentTypes);

            jsonObject.put("LoginType", "Doctor");
            jsonObject.put("StartDate", appointmentStartTime);
            jsonObject.put("EndDate", appointmentEndTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Api object is built with the endpoint name "GetAppointmentsByType", the JSON body
        // and this listener. The reply, failure or exception comes back through the listener
        // methods.
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String jsonResponse) {
                // The reply can arrive after the user has left, so UI updates are skipped once the
                // fragment is no longer added, visible and active.
                if (isFragmentOff()) return;
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);

                    String appointmentListJson = jsonObject.getString("AppointList");
                    Gson gson = new Gson();
                    Type appointmentListType = new TypeToken<ArrayList<AppointList>>() {
                    }.getType();
                    // Gson builds a new ArrayList from the "AppointList" array, which replaces the
                    // field's previous list.
                    appointLists = gson.fromJson(appointmentListJson, appointmentListType);

                    // A null or empty result hides the list and shows the not-found message. The
                    // calendar is redrawn so the cleared badges disappear too.
                    if (appointLists == null || appointLists.size() < 1) {
                        textViewErrMessage.setText(getString(R.string.text_record_not_found));
                        textViewErrMessage.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        printCalendar();
                    } else {
                        displayAppointmentList();
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing "AppointList" key is only logged, and the
                    // screen keeps its previous state.
                    Logger.StaticLogger.dispLog("JSON Error", e.toString());
                }
            }

            @Override
            public void onFail(String message) {
                // A server failure message replaces the list area while the fragment is still
                // showing.
                if (isFragmentOff()) return;
                textViewErrMessage.setText(message);
                textViewErrMessage.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onException() {
                if (isFragmentOff()) return;
                textViewErrMessage.setText(getString(R.string.networkConnectionDescriptionString));
                textViewErrMessage.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }, "GetAppointmentsByType", jsonObject, null);
    }

    /**
     * This shows the list, installs a new adapter over the reply, counts non-free appointments per
     * day, redraws the calendar with badges, and scrolls back to the top.
     */
    private void displayAppointmentList() {
        textViewErrMessage.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        // The server order is reversed in place before display.
        Collections.reverse(appointLists);

        // A new adapter is made for each reply. Popup and click positions then refer to this
        // adapter's mFilteredList.
        diaryAppointmentSearchAdapter = new DiaryAppointmentSearchAdapter(getActivity(), appointLists);
        initListener();
        mRecyclerView.setAdapter(diaryAppointmentSearchAdapter);
        diaryAppointmentSearchAdapter.notifyDataSetChanged();
        // count booked appointments per day of the month for the calendar markers
        for (AppointList appointment : appointLists) {
            // Free slots are not counted, so a badge shows only booked appointments on that day.
            if (!appointment.getAppointmentStatus().equals(CommonFunctions.getAppointmentStatus(
                    PublicEnum.AppointmentStatusType.FreeSlots.getValue()))) {
                String date = myDateUtil.formatDateTime(appointment.getAppointmentStart(),
                        "yyyy-MM-dd'T'HH:mm:ss", "dd",
                        null);
                // The day of month comes from the "yyyy-MM-dd'T'HH:mm:ss" start time. For example,
                // a start of "...-07T09:30:00" increments appointmentConfirmCount[7].
                int dateInteger = Integer.parseInt(date);
                ++appointmentConfirmCount[dateInteger];
            }
        }
        // The calendar is redrawn after counting, so the new badges and any pending selection
        // highlight appear.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                printCalendar();
            }
        });
        // scroll back to the calendar
        new Handler().post(new Runnable() {
            public void run() {
                Logger.StaticLogger.dispLog("Display List", "setting focus to calender");
                ((NestedScrollView) view.findViewById(R.id.nestedScrollViewDiary)).setSmoothScrollingEnabled(true);
                ((NestedScrollView) view.findViewById(R.id.nestedScrollViewDiary)).smoothScrollTo(0, 0);
            }
        });

    }

    /**
     * This maps a popup menu item id to its action for the row at adaptorPosition. Ids other than
     * these three do nothing.
     */
    private void takeActionOnMenuItem(final int adaptorPosition, int menuItemId) {
        switch (menuItemId) {
            case R.id.menu_reschedule:
                openRescheduleScreen(adaptorPosition);
                break;
            case R.id.menu_fill_vitals:
                openFillVitalsScreen(adaptorPosition);
                break;
            case R.id.menu_cancel:
                // A cancel needs confirmation: only the yes button sends the request, and no does
                // nothing.
                new MyCustom_AlertDialog().pop_Alert_Custom_CallBack(getActivity(), getString(R.string.msg_want_to_cancel_appointment),
                        true, getString(R.string.btn_text_yes),
                        getString(R.string.btn_text_no), new DialogListener() {
                            @Override
                            public void onYes() {
                                cancelAppointment(adaptorPosition);
                            }

                            @Override
                            public void onNo() {
                            }
                        });
                break;
        }
    }

    /**
     * This opens the reschedule screen with the row's appointment and its position as a string.
     * The screen is expected to broadcast back to trigger a reload.
     */
    private void openRescheduleScreen(int adaptorPosition) {
        Intent passingIntentDetails = new Intent(context, RescheduleSingleAppointmentActivity.class);
        passingIntentDetails.putExtra("fromActivity", "diaryFragment");
        passingIntentDetails.putExtra("adaptorPosition", Integer.toString(adaptorPosition));
        passingIntentDetails.putExtra("appointmentDetails", diaryAppointmentSearchAdapter.mFilteredList.get(adaptorPosition));
        startActivity(passingIntentDetails);
    }

    /**
     * This opens the vitals screen with the appointment object, both of its ids, and empty strings
     * for the doctor id and times.
     */
    private void openFillVitalsScreen(int adaptorPosition) {
        Intent passingIntentDetails = new Intent(context, VitalsActivity.class);
        passingIntentDetails.putExtra("fromActivity", "diaryFragment");
        passingIntentDetails.putExtra("adaptorPosition", Integer.toString(adaptorPosition));
        passingIntentDetails.putExtra("appointmentDetails", diaryAppointmentSearchAdapter.mFilteredList.get(adaptorPosition));
        passingIntentDetails.putExtra("AppointmentId", diaryAppointmentSearchAdapter.mFilteredList.get(adaptorPosition).getAppointmentId());
        passingIntentDetails.putExtra("AppointmentIdDEM", diaryAppointmentSearchAdapter.mFilteredList.get(adaptorPosition).getAppointmentIdDEM());
        passingIntentDetails.putExtra("DoctorRecordId", "");
        passingIntentDetails.putExtra("AppointmentStart", "");
        passingIntentDetails.putExtra("AppointmentEnd", "");
        startActivity(passingIntentDetails);
    }

    /**
     * This sends a cancel request for the row's appointment, identified by both ids, with empty
     * doctor id and times. On success the shown month is reloaded.
     */
    private void cancelAppointment(final int adaptorPosition) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppointmentId", diaryAppointmentSearchAdapter.mFilteredList.get(adaptorPosition).getAppointmentId());
            jsonObject.put("AppointmentIdDEM", diaryAppointmentSearchAdapter.mFilteredList.get(adaptorPosition).getAppointmentIdDEM());
            jsonObject.put("DoctorRecordId", "");
            jsonObject.put("AppointmentStart", "");
            jsonObject.put("AppointmentEnd", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request goes to the "CancelAppointment" endpoint. Failures are shown in a dialog
        // rather than in the list area.
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String jsonResponse) {
                if (isFragmentOff()) return;
                // The reload is posted so it runs after this callback returns. It refreshes both
                // the list and the calendar badges.
                new Handler().post(new Runnable() {
                    public void run() {
                        fetchWholeMonthRecords();
                    }
                });
                Toast.makeText(context, getString(R.string.msg_appointment_cancelled), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(String message) {
                if (isFragmentOff()) return;
                // The server's failure message is shown in a custom alert, and the list is left
                // unchanged.
                new MyCustom_AlertDialog()
                        .pop_Alert_Custom_Message(context, message);
            }

            @Override
            public void onException() {
                if (isFragmentOff()) return;
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "CancelAppointment", jsonObject, null);
    }

    private void removeAppointmentFromList(int adaptorPosition) {
        String pattern = "yyyy-MM-dd'T'HH:mm:ss";

        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        try {
            currentCal = MyDateUtil.getCalendar(dateFormat.parse(diaryAppointmentSearchAdapter.mFilteredList.get(adaptorPosition).getAppointmentStart()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int dateInteger = currentCal.get(Calendar.DATE);
        --appointmentConfirmCount[dateInteger];

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                printCalendar();
            }
        });
        diaryAppointmentSearchAdapter.mFilteredList.remove(adaptorPosition);
        diaryAppointmentSearchAdapter.notifyDataSetChanged();
    }

    /**
     * This returns true when any of the fragment state checks shows it is not in a usable, showing
     * state. Callbacks use it to avoid touching views or calling getString on a fragment that is
     * gone.
     */
    private boolean isFragmentOff() {
        if (!isAdded()) return true;
        if (!isVisible()) return true;
        if (isHidden()) return true;
        if (isDetached()) return true;
        if (isRemoving()) return true;
        return false;
    }

}
