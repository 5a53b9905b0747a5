/*
 * Presents a form for publishing recurring open appointment slots: a start date, a repeat count
 * and a repeat mode from two spinners, a set of weekdays, a start and end time, and a clinic
 * location. Tapping the date, time or location field opens a picker activity for a result, and
 * onActivityResult writes the chosen value back into the field that asked, which
 * calenderRequestedBy records. Saving runs isValidFields, which both checks the form and fills the
 * string fields that actForOpenSlots then sends as the "ScheduleAppointment" request through Api.
 * A successful reply resets the form. The toolbar title and menu are set up either on first
 * creation or when the fragment is shown from the tab menu, coordinated by fragmentResume and
 * fragmentVisible.
 */
package com.dalmeza.appointment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.activity.AddAppointmentActivity;
import com.dalmeza.appointment.activity.CalenderActivity;
import com.dalmeza.appointment.activity.ClinicLocationListActivity;
import com.dalmeza.appointment.activity.DeleteFreeSlotsActivity;
import com.dalmeza.appointment.activity.RescheduleBulkAppointmentsActivity;
import com.dalmeza.appointment.activity.SearchPatientActivity;
import com.dalmeza.appointment.activity.ViewAllSlotsActivity;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.DateRangeActivity;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Appointment_Schedule extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    private TextView  textViewStartTime, textViewEndTime, textViewLocation, textViewStartDate;
    private Spinner spinnerDurationValue, spinnerDurationMode;
    private Button buttonSave;
    private Context context;
    private View view;
    /**
     * Both flags are set only by setUserVisibleHint. onActivityCreated uses them to set up the
     * toolbar only when the fragment became visible before it was resumed.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private Menu mMenu;
    private MenuInflater mInflater;
    private Api api;

    /**
     * Filled only by a successful isValidFields and read by actForOpenSlots right after. They keep
     * the values of the last valid save until the next one.
     */
    private String startDate, startTime, endTime, frequencyMode, frequency, location, startTimeAA, endTimeAA;

    /**
     * Separate request codes let onActivityResult tell a date or time pick from a location pick.
     */
    private final int
            REQUEST_CODE_CALENDER = 1035,
            REQUEST_LOCATION_LIST_ACTIVITY = 1140;

    /**
     * Comparisons use == on these Byte references. That works because calenderRequestedBy is only
     * ever assigned one of these three fields, and it stays null until the first tap.
     */
    private Byte CALENDER_REQUEST_BY_START_DATE = 1,
            CALENDER_REQUEST_BY_START_TIME = 2,
            CALENDER_REQUEST_BY_END_TIME = 3,
            calenderRequestedBy;

    /**
     * Order runs Sunday to Saturday, so the index in buttons matches the index in daySelectorList.
     * selectUnselectDays instead indexes by each button's hint, so a hint has to parse to the same
     * 0–6 position.
     */
    private static final int[] BUTTON_IDS = {
            R.id.buttonSunday, R.id.buttonMonday, R.id.buttonTuesday, R.id.buttonWednesday, R.id.buttonThursday, R.id.buttonFriday, R.id.buttonSaturday};
    /**
     * true marks a chosen weekday. The array is turned into the WorkingDays value when saving.
     */
    private Boolean[] daySelectorList = new Boolean[]{false, false, false, false, false, false, false};
    private List<Button> buttons;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Kept so initViews, which runs later in onActivityCreated, can look up the child views.
        view = inflater.inflate(R.layout.fragment_schedule_appointment, container, false);
        context = getActivity();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListener();

        /*open default fragment from home activity  */
        if (!fragmentResume && fragmentVisible)
        {
            // Reached when setUserVisibleHint saw the fragment become visible before it was
            // resumed. The toolbar could not be set up then, so it is done here once the activity
            // exists.
            setHasOptionsMenu(true);
            context = getActivity();
            setupCustomToolBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed means the views already exist. setInitialScreen can then rebuild the spinners,
        // which returns both to their first item, and show the default location again.
        if (isVisibleToUser && isResumed())
        {
            fragmentResume = true;
            fragmentVisible = false;
            setInitialScreen();

            //open fragment from tab menu
            setHasOptionsMenu(true);
            context = getActivity();
            setupCustomToolBar();

        }
        else if (isVisibleToUser)
        {
            // Visible but not yet resumed, so the toolbar setup is left to onActivityCreated.
            fragmentResume = false;
            fragmentVisible = true;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    private void setupCustomToolBar()
    {
        // Hides any open keyboard, then sets the title. The cast assumes the host is an
        // AppCompatActivity with a support action bar.
        KeyboardUtils.hide_keyboard(getActivity());

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_appointment_scheduler);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        mMenu = menu;
        mInflater = inflater;
        // Clears whatever items the menu already holds before inflating the scheduler menu, so
        // only this fragment's items show.
        mMenu.clear();
        mInflater.inflate(R.menu.menu_scheduler, mMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Five menu items each open a screen and report the event as handled. Any other item goes
        // to the default handling.
        switch (item.getItemId())
        {
            case R.id.menu_book_appointment:
                openAddAppointActivity();
                return true;

            case R.id.menu_search_patient:
                openSearchPatientActivity();
                return true;

            case R.id.menu_view_free_slots:
                openViewSlotsScreen();
                return true;

            case R.id.menu_delete_free_slots:
                openDeleteFreeSlotScreen();
                return true;

            case R.id.menu_reschedule:
                openRescheduleFreeSlotScreen();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openSearchPatientActivity()
    {
        Intent intent = new Intent(getActivity(), SearchPatientActivity.class);
        // The "fromActivity" extra tells the opened screen it was started from this fragment.
        intent.putExtra("fromActivity", "scheduleFragment");
        startActivity(intent);
    }

    private void openAddAppointActivity()
    {
        Intent intent = new Intent(getActivity(), AddAppointmentActivity.class);
        intent.putExtra("fromActivity", "scheduleFragment");
        startActivity(intent);
    }

    private void openViewSlotsScreen()
    {
        startActivity(new Intent(getActivity(), ViewAllSlotsActivity.class));
    }

    private void openDeleteFreeSlotScreen()
    {
        startActivity(new Intent(getActivity(), DeleteFreeSlotsActivity.class));
    }

    private void openRescheduleFreeSlotScreen()
    {
        startActivity(new Intent(getActivity(), RescheduleBulkAppointmentsActivity.class));
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
     * Has to run after initViews, because the fields it uses are assigned there. The fragment
     * itself handles the clicks and both spinners' selections.
     */
    private void initListener()
    {
        textViewStartDate.setOnClickListener(this);
        textViewStartTime.setOnClickListener(this);
        textViewEndTime.setOnClickListener(this);
        textViewLocation.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
        spinnerDurationValue.setOnItemSelectedListener(this);
        spinnerDurationMode.setOnItemSelectedListener(this);
    }

    private void initViews()
    {
        // Buttons are added in BUTTON_IDS order, so validateDays can treat index i as weekday i
        // counted from Sunday.
        buttons = new ArrayList<>();
        for (int buttonid : BUTTON_IDS)
        {
            Button button = (Button) view.findViewById(buttonid);
            button.setOnClickListener(dayListener);
            buttons.add(button);
        }

        textViewStartTime = (TextView) view.findViewById(R.id.textViewStartTime);
        textViewEndTime = (TextView) view.findViewById(R.id.textViewEndTime);
        spinnerDurationValue = (Spinner) view.findViewById(R.id.spinnerDurationValue);
        spinnerDurationMode = (Spinner) view.findViewById(R.id.spinnerDurationMode);
        textViewStartDate = (TextView) view.findViewById(R.id.textViewStartDate);
        textViewLocation = (TextView) view.findViewById(R.id.textViewClinicLocation);
        buttonSave = (Button) view.findViewById(R.id.buttonSave);
        // Setting the spinner adapters here can later fire onItemSelected. validateDays then
        // returns early while the start date field holds no valid date.
        setInitialScreen();
    }

    /**
     * Toggles the tapped day, then runs validateDays so the week rule can take back a day that
     * falls before the start weekday.
     */
    View.OnClickListener dayListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            KeyboardUtils.hide_keyboard(getActivity());
            selectUnselectDays(view);
            validateDays();
        }
    };

    private void selectUnselectDays(View dayView)
    {
        Button dayButton = (Button) dayView;
        // The button's hint, parsed as an int, picks the flag. A selected day becomes transparent
        // with black text, and an unselected one gets the circle drawable with white text.
        if (daySelectorList[Integer.parseInt(dayButton.getHint().toString())])
        {
            daySelectorList[Integer.parseInt(dayButton.getHint().toString())] = false;
            dayButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            dayButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
        else
        {
            daySelectorList[Integer.parseInt(dayButton.getHint().toString())] = true;
            dayButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selected_day_circle));
            dayButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    /**
     * Also puts the prompt text back into both time fields. The flags are replaced with a new
     * all-false array rather than cleared in place.
     */
    private void clearAllDays()
    {
        textViewStartTime.setText(getString(R.string.hint_enter_start_time));
        textViewEndTime.setText(getString(R.string.hint_enter_end_time));
        daySelectorList = new Boolean[]{false, false, false, false, false, false, false};
        for (Button view : buttons)
        {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
    }

    //spinner - repeat mode - no
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Fires for either spinner, including the selection made when an adapter is first set.
        validateDays();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
        validateDays();
    }

    private void validateDays()
    {
        // Does nothing until the start date field parses as "dd-MM-yyyy", for example while it is
        // still empty.
        if (!MyDateUtil.isValidDate(textViewStartDate.getText().toString(), "dd-MM-yyyy"))
            return;

        String todaysDate = new MyDateUtil().getCurrDateTime("dd-MM-yyyy", null);
        // When MyDateUtil rejects the start date against today's date, an alert is shown and no
        // days are touched.
        if (!MyDateUtil.validTodayAndNextDate(textViewStartDate.getText().toString(), todaysDate, "dd-MM-yyyy"))
        {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.invalid_schedule_start_date));
            return;
        }

        // Applies only when the mode text is "week" (any case) and the count is "1". Every weekday
        // index below the start date's day number is then unselected. For example, if getDayOfWeek
        // returned 3, indexes 0–2 (Sunday to Tuesday) would be cleared. A null result becomes 0,
        // and then nothing is cleared.
        if (spinnerDurationMode.getSelectedItem().toString().equalsIgnoreCase("week") && spinnerDurationValue.getSelectedItem().toString().equals("1"))
        {
            // "EE" gives the short day name of the start date, which getDayOfWeek turns into a
            // number.
            String strDayName = new MyDateUtil().formatDateTime(textViewStartDate.getText().toString().trim(), "dd-MM-yyyy", "EE");
            int dayNumber = CommonFunctions.getDayOfWeek(strDayName) != null ? CommonFunctions.getDayOfWeek(strDayName) : 0;

            for (int i = 0; i < dayNumber; i++)
            {
                daySelectorList[i] = false;

                buttons.get(i).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                buttons.get(i).setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }
        }
    }

    private void setInitialScreen()
    {
        // Building new adapters resets each spinner to its first entry. The entries come from the
        // repeat-mode and repeat-count arrays.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.appointment_repeat_mode, R.layout.my_spinner_item);
        adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerDurationMode.setAdapter(adapter);

        ArrayAdapter<CharSequence> repeatCountAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.appointment_repeat_no, R.layout.my_spinner_item);
        repeatCountAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerDurationValue.setAdapter(repeatCountAdapter);

        displayDefaultLocation();
    }

    private void displayDefaultLocation()
    {
        // Shows only the first clinic location, and only when the list is not empty. Otherwise the
        // field keeps its current text.
        if (PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getLocation().size() >= 1)
        {
            textViewLocation.setText(PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getLocation().get(0));
        }
    }

    @Override
    public void onClick(View view)
    {
        // Compared by reference with the views found in initViews.
        if (view == textViewStartDate)
        {
            // Records which field asked before launching, because all three share one request code
            // and the result handler needs to know where to write.
            calenderRequestedBy = CALENDER_REQUEST_BY_START_DATE;
            openCalenderActivity();
        }
        else if (view == textViewStartTime)
        {
            calenderRequestedBy = CALENDER_REQUEST_BY_START_TIME;
            openCalenderActivity();
        }
        else if (view == textViewEndTime)
        {
            calenderRequestedBy = CALENDER_REQUEST_BY_END_TIME;
            openCalenderActivity();
        }
        else if (view == textViewLocation)
        {
            openLocationListActivity();
        }
        else if (view == buttonSave)
        {
            actForOpenSlots();
        }
    }

    private void openLocationListActivity()
    {
        Intent intent = new Intent(getActivity(), ClinicLocationListActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION_LIST_ACTIVITY);
    }

    private void actForOpenSlots()
    {
        KeyboardUtils.hide_keyboard(getActivity());
        // isValidFields returns false after showing its own alert. When it returns true, it has
        // also filled the fields used in the request body below.
        if (isValidFields())
        {
            JSONObject jsonObject = new JSONObject();
            // On a JSONException the stack trace is printed, and the request still goes out with
            // the keys added before the failure.
            try
            {
                jsonObject.put("ClinicID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
                jsonObject.put("DoctorID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
                jsonObject.put("DoctorName", PublicObjects.Login.getLoginModel().getStaffProfileModel().getFirstName());
                jsonObject.put("StartDate", startDate);
                jsonObject.put("FrequencyMode", frequencyMode);
                jsonObject.put("Frequency", frequency);
                // The seven weekday flags are turned into one string by
                // CommonFunctions.getSelectedDaysString.
                jsonObject.put("WorkingDays", CommonFunctions.getSelectedDaysString(daySelectorList));
                jsonObject.put("StartTime", startTime);
                jsonObject.put("StartTimeAMPM", startTimeAA);
                jsonObject.put("EndTime", endTime);
                jsonObject.put("EndTimeAMPM", endTimeAA);
                jsonObject.put("Location", location);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The Api is given the listener, the "ScheduleAppointment" name, the JSON body and
            // null. Its callbacks can arrive after the user has left, which is why each one checks
            // isFragmentOff before touching the UI.
            api = new Api(context, new ApiListener()
            {
                @Override
                public void onSuccess(String strMessage)
                {
                    if (isFragmentOff())
                        return;

                    new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, strMessage);
                    // The form is cleared only on success. A failure leaves the input in place so
                    // it can be corrected and saved again.
                    resetForm();
                }

                @Override
                public void onFail(String strMessage)
                {
                    if (isFragmentOff())
                        return;

                    new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, strMessage);
                }

                @Override
                public void onException()
                {
                    if (isFragmentOff())
                        return;

                    // Network exceptions get the shared network error dialog instead of a server
                    // message.
                    new MyCustom_AlertDialog().networkErrorMsg(context, false);
                }
            }, "ScheduleAppointment", jsonObject, null);
        }
    }

    /**
     * The location is emptied and then refilled with the first clinic location. Spinner resets may
     * fire onItemSelected, and validateDays then stops early because the date is now empty.
     */
    private void resetForm()
    {
        textViewStartDate.setText("");
        spinnerDurationValue.setSelection(0);
        spinnerDurationMode.setSelection(0);
        textViewLocation.setText("");
        clearAllDays();
        displayDefaultLocation();
    }

    /**
     * Checks run in a fixed order: start date format, start date against today, at least one day,
     * both time formats, the time pair, then location. The first failure shows its alert and
     * returns false. Only when every check passes are the request fields assigned.
     */
    private boolean isValidFields()
    {
        spinnerDurationMode.clearFocus();
        Boolean isValidDate = MyDateUtil.isValidDate(textViewStartDate.getText().toString(), "dd-MM-yyyy");
        if (!isValidDate)
        {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.err_schedule_start_date));
            return false;
        }

        if (isValidDate)
        {
            String todaysDate = new MyDateUtil().getCurrDateTime("dd-MM-yyyy", null);
            // isValidDate now holds this second check. Because a failure returns here, it is true
            // for the rest of the method.
            isValidDate = MyDateUtil.validTodayAndNextDate(textViewStartDate.getText().toString(), todaysDate, "dd-MM-yyyy");
            if (!isValidDate)
            {
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.invalid_schedule_start_date));
                return false;
            }
        }

        // At least one weekday flag must be set.
        Boolean isSelectedDays = false;
        for (int i = 0; i < daySelectorList.length; i++)
        {
            if (daySelectorList[i])
            {
                isSelectedDays = true;
                break;
            }
        }

        if (!isSelectedDays)
        {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.days_error_msg));
            return false;
        }

        if (!MyDateUtil.isValidDate(textViewStartTime.getText().toString(), "hh:mm aa") || !MyDateUtil.isValidDate(textViewEndTime.getText().toString(), "hh:mm aa"))
        {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.time_error_msg));
            return false;
        }

        // A false result from validateTimeSchedule for this start and end pair rejects the form
        // with the invalid schedule message.
        Boolean isValidTimeSchedule = MyDateUtil.validateTimeSchedule(textViewStartTime.getText().toString(), textViewEndTime.getText().toString(), "hh:mm aa");
        if (!isValidTimeSchedule)
        {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.invalid_time_schedule_error_msg));
            return false;
        }

        // The location must contain at least one non-space character.
        if (textViewLocation.getText().toString().trim().length() < 1)
        {
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.error_msg_location));
            return false;
        }

        /*Start date in the format the request expects */
        if (isValidDate)
            startDate = new MyDateUtil().formatDateTime(textViewStartDate.getText().toString().trim(), "dd-MM-yyyy", "MM-dd-yyyy");
        else
            startDate = "";

        /*Split times into hours/minutes and AM/PM */
        startTime = textViewStartTime.getText().toString().replace("\\.", "");
        endTime = textViewEndTime.getText().toString().replace("\\.", "");
        // Upper-casing lets the AM/PM tests below match any case, for example "09:30 am" becomes
        // "09:30 AM" and sets startTimeAA to "AM".
        startTime = startTime.toUpperCase();
        endTime = endTime.toUpperCase();

        // The PM test runs after the AM test, so PM wins if both appear. If neither matches, the
        // marker keeps its value from an earlier save, or stays null the first time.
        if (startTime.contains("A.M.") || startTime.contains("AM"))
            startTimeAA = "AM";

        if (startTime.contains("P.M.") || startTime.contains("PM"))
            startTimeAA = "PM";

        if (endTime.contains("A.M.") || endTime.contains("AM"))
            endTimeAA = "AM";

        if (endTime.contains("P.M.") || endTime.contains("PM"))
            endTimeAA = "PM";

        // The time strings are rebuilt from the field text as 12-hour "hh:mm" with no marker. For
        // example, "02:15 PM" is sent as "02:15" with startTimeAA "PM". The upper-cased copies
        // served only to find the marker.
        startTime = new MyDateUtil().formatDateTime(textViewStartTime.getText().toString().trim(), "hh:mm aa", "hh:mm");
        endTime = new MyDateUtil().formatDateTime(textViewEndTime.getText().toString().trim(), "hh:mm aa", "hh:mm");
        // The spinner entries are sent exactly as displayed.
        frequencyMode = spinnerDurationMode.getSelectedItem().toString();
        frequency = spinnerDurationValue.getSelectedItem().toString();
        // The location is trimmed, then any leading spaces are removed before it is sent.
        location = CommonFunctions.removeLeadingSpaces(textViewLocation.getText().toString().trim());
        return true;
    }

    //============================below All methods is for Open Calender================//
    private String filterStartDate = "", filterEndDate = "";

    /**
     * The start date opens DateRangeActivity in start-date-only mode, preset with the current
     * field text. Either time opens CalenderActivity with that field's current text. With no
     * recorded field, including the null before the first tap, nothing is launched.
     */
    private void openCalenderActivity()
    {
        Intent intent = new Intent(getActivity(), CalenderActivity.class);
        if (calenderRequestedBy == CALENDER_REQUEST_BY_START_DATE)
        {
            intent = new Intent(getActivity(), DateRangeActivity.class);
            intent.putExtra("startDate", textViewStartDate.getText().toString());
            intent.putExtra("endDate", filterEndDate);
            intent.putExtra("validation", (byte) 2);
            intent.putExtra("onlyStartDateCal", true);
        }
        else if (calenderRequestedBy == CALENDER_REQUEST_BY_START_TIME)
            intent.putExtra("time", textViewStartTime.getText().toString());

        else if (calenderRequestedBy == CALENDER_REQUEST_BY_END_TIME)
            intent.putExtra("time", textViewEndTime.getText().toString());
        else
            return;

        // Both pickers return under the same request code, and calenderRequestedBy decides the
        // target field.
        startActivityForResult(intent, REQUEST_CODE_CALENDER);

    }

    /**
     * Reads only the extras that belong to the requesting field and falls back to defaults when
     * one is missing. For example, a time result with no extras shows hour 9, minute 0.
     */
    private void displayCalenderOutput(Intent data)
    {
        int startYear = 2017, startMonth = 1, startDay = 1, hours = 9, minutes = 0;
        if (calenderRequestedBy == CALENDER_REQUEST_BY_START_DATE)
        {
            startYear = data.getIntExtra("startYear", 2017);
            startMonth = data.getIntExtra("startMonth", 1);
            startDay = data.getIntExtra("startDay", 1);
        }
        else if (calenderRequestedBy == CALENDER_REQUEST_BY_START_TIME)
        {
            hours = data.getIntExtra("hours", 9);
            minutes = data.getIntExtra("minutes", 0);
        }
        else if (calenderRequestedBy == CALENDER_REQUEST_BY_END_TIME)
        {
            hours = data.getIntExtra("hours", 9);
            minutes = data.getIntExtra("minutes", 0);
        }

        if (calenderRequestedBy == CALENDER_REQUEST_BY_START_DATE)
            textViewStartDate.setText(getDispDate(startYear, startMonth, startDay, "dd-MM-yyyy"));

        else if (calenderRequestedBy == CALENDER_REQUEST_BY_START_TIME)
            textViewStartTime.setText(getDispTime(hours, minutes, "hh:mm aa"));

        else if (calenderRequestedBy == CALENDER_REQUEST_BY_END_TIME)
            textViewEndTime.setText(getDispTime(hours, minutes, "hh:mm aa"));
    }

    /**
     * The hours and minutes are joined as "H:M" without padding, for example 14 and 30 become
     * "14:30". That string is read with "HH:mm" and shown in the given format.
     */
    public static String getDispTime(int hours, int minutes, String format)
    {
        String strTime = hours + ":" + minutes;
        return new MyDateUtil().formatDateTime(strTime, "HH:mm", format);
    }

    /**
     * Year, month and day are joined with hyphens without padding and read with "yyyy-MM-dd". The
     * month is therefore taken as 1-based, as the picker extras must supply it.
     */
    public static String getDispDate(int year, int month, int day, String format)
    {
        String date = year + "-" + month + "-" + day;
        return new MyDateUtil().formatDateTime(date, "yyyy-MM-dd", format);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_CALENDER))
        {
            // Posts the update to the main looper, so it runs after onActivityResult returns
            // rather than inside it.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    displayCalenderOutput(data);
                    // Runs the weekday rule again, since a new start date can change which days
                    // must be cleared.
                    validateDays();
                }
            });
        }
        else if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_LOCATION_LIST_ACTIVITY))
        {
            // Reads the picked address. A missing extra leaves the field unchanged, and cancelled
            // results are ignored for both requests.
            String location = data.getStringExtra("address");
            if (location != null)
                textViewLocation.setText(location);
        }
    }

    /**
     * Returns true when the fragment is not added, not visible, hidden, detached or being removed.
     * Any one of these means its views or context should not be used.
     */
    private boolean isFragmentOff()
    {
        if (!isAdded())
            return true;
        else if (!isVisible())
            return true;
        else if (isHidden())
            return true;
        else if (isDetached())
            return true;
        if (isRemoving())
            return true;
        return false;
    }
}
