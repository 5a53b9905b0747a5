/*
 * Lets the user pick a start date, an optional end date and an optional time, then returns the
 * picks as integer extras. Launch extras choose the mode: "onlyStartDateCal" hides the end picker,
 * and "dateTimeCal" shows the time picker beside the start date. String extras "startDate" and
 * "endDate" (dd-MM-yyyy) and "time" (hh:mm aa) preset the pickers. A "validation" byte bounds the
 * pickers after they are preset. OK returns the start and end dates with 1-based months plus hours
 * and minutes, and Cancel returns RESULT_CANCELED.
 */
package com.dalmeza.appointment.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalmeza.appointment.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateRangeActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Button buttonOk, buttonCancel;
    private DatePicker datePickerStartDate, datePickerEndDate;
    private TimePicker timePicker;
    private TextView textViewStartDateLabel, textViewEndDateLabel, textViewTimeLabel;
    /**
     * Values for the "validation" extra; any other value, including the default 0, matches no case
     * in checkSetValidDateCalendar and leaves the pickers unbounded.
     */
    public static final byte aByteOnlyFutureDateAllowed = 1;
    public static final byte aByteTodayFutureDateAllowed = 2;
    public static final byte aByteOnlyPastDateAllowed = 3;
    public static final byte aByteTodayPastDateAllowed = 4;
    public static final byte aByteOnlyTodayDateAllowed = 5;
    private byte validationEnum = 0;
    /**
     * Time shown when the picker opens: the current hour (0–23) and minute, replaced by the parsed
     * "time" extra when it is valid.
     */
    int HHSelected;
    int minutesSelected;
    /**
     * Time sent back on OK, kept in step with the picker by its listener. That listener is set
     * only in displaySelectedTime, which runs only when a "time" extra is present; otherwise both
     * fields stay 0.
     */
    int finalHHSelected, finalMinutesSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because findViewById looks the views up in it.
        setContentView(R.layout.activity_date_range_dialog);
        context = this;
        initViews();
        initListener();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up/home item is consumed without finishing the activity; every other item gets the
        // default handling.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }


    private void initListener() {
        buttonOk.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
    }

    /**
     * Order matters: bind the views, set visibility for the mode, restore passed-in values, then
     * apply the bounds.
     */
    private void initViews() {
        datePickerStartDate = (DatePicker) findViewById(R.id.datePickerStartDate);
        datePickerEndDate = (DatePicker) findViewById(R.id.datePickerEndDate);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        textViewStartDateLabel = (TextView) findViewById(R.id.textViewStartDateLabel);
        textViewEndDateLabel = (TextView) findViewById(R.id.textViewEndDateLabel);
        textViewTimeLabel = (TextView) findViewById(R.id.textViewTimeLabel);
        buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);

        // Default mode: both date pickers with their labels, and no time picker.
        textViewTimeLabel.setVisibility(View.GONE);
        timePicker.setVisibility(View.GONE);

        datePickerStartDate.setVisibility(View.VISIBLE);
        datePickerEndDate.setVisibility(View.VISIBLE);

        if (getIntent() != null && getIntent().getBooleanExtra("onlyStartDateCal", false)) {
            textViewStartDateLabel.setVisibility(View.GONE);
            textViewEndDateLabel.setVisibility(View.GONE);
            datePickerEndDate.setVisibility(View.GONE);
        }

        // This runs after the start-only check, so with both flags set the time picker is shown;
        // the time label stays hidden even in this mode.
        if (getIntent() != null && getIntent().getBooleanExtra("dateTimeCal", false)) {
            timePicker.setVisibility(View.VISIBLE);

            datePickerStartDate.setVisibility(View.VISIBLE);

            textViewTimeLabel.setVisibility(View.GONE);
            textViewStartDateLabel.setVisibility(View.GONE);
            textViewEndDateLabel.setVisibility(View.GONE);
            datePickerEndDate.setVisibility(View.GONE);
        }


        if (getIntent().getStringExtra("time") != null) {
            displaySelectedTime();
        }
        if (getIntent() != null && getIntent().getStringExtra("startDate") != null) {
            displaySelectedStartDate();
        }
        if (getIntent() != null && getIntent().getStringExtra("endDate") != null) {
            displaySelectedEndDate();
        }

        // The bounds are applied after the dates are restored. The picker clamps its shown
        // date to the new min/max, so a passed-in date outside the range is moved into it.
        validationEnum = getIntent().getByteExtra("validation", (byte) 0);
        checkSetValidDateCalendar();
    }


    /**
     * No default branch, so an unknown code sets no bounds.
     */
    private void checkSetValidDateCalendar() {
        switch (validationEnum) {
            case aByteOnlyFutureDateAllowed:
                allowFromTomorrow();
                break;
            case aByteTodayFutureDateAllowed:
                allowFromToday();
                break;

            case aByteOnlyPastDateAllowed:
                allowTillYesterday();
                break;
            case aByteTodayPastDateAllowed:
                allowTillToday();
                break;
            case aByteOnlyTodayDateAllowed:
                allowOnlyToday();

                break;
        }
    }

    /**
     * Min and max are both now, so the start picker can show only today; the end picker gets no
     * bounds.
     */
    private void allowOnlyToday() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        datePickerStartDate.setMinDate(calendar.getTimeInMillis());
        datePickerStartDate.setMaxDate(calendar.getTimeInMillis());
    }

    /**
     * Only the start picker gets a minimum; the end picker stays unbounded.
     */
    private void allowFromToday() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        datePickerStartDate.setMinDate(calendar.getTimeInMillis());

    }

    private void allowTillToday() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        datePickerStartDate.setMaxDate(calendar.getTimeInMillis());
    }

    /**
     * Tomorrow is now plus one calendar day, and both pickers take it as their minimum.
     */
    private void allowFromTomorrow() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.add(Calendar.DATE, 1);
        datePickerStartDate.setMinDate(calendar.getTimeInMillis());
        datePickerEndDate.setMinDate(calendar.getTimeInMillis());
    }

    /**
     * Both pickers get a window running from one year ago to yesterday.
     */
    private void allowTillYesterday() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.add(Calendar.YEAR, -1);
        datePickerStartDate.setMinDate(calendar.getTimeInMillis());
        datePickerEndDate.setMinDate(calendar.getTimeInMillis());

        Calendar calendarNew = Calendar.getInstance(Locale.US);
        calendarNew.add(Calendar.DATE, -1);
        datePickerStartDate.setMaxDate(calendarNew.getTimeInMillis());
        datePickerEndDate.setMaxDate(calendarNew.getTimeInMillis());
    }

    /**
     * Starts from the current time. If "time" parses as 12-hour "hh:mm aa", it is formatted as
     * "HH:mm" and split to get 24-hour fields; for example "02:30 PM" becomes "14:30", so 14 and
     * 30.
     */
    public void displaySelectedTime() {

        Calendar calendar = Calendar.getInstance(Locale.US);
        HHSelected = calendar.get(Calendar.HOUR_OF_DAY);
        minutesSelected = calendar.get(Calendar.MINUTE);

        String time = getIntent().getStringExtra("time");
        if (MyDateUtil.isValidDate(time, "hh:mm aa")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
            Date date = null;
            try {
                date = simpleDateFormat.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                SimpleDateFormat format24Hour = new SimpleDateFormat("HH:mm", Locale.US);
                String formatDateTime = format24Hour.format(date);
                String[] split = formatDateTime.split(":");
                HHSelected = Integer.parseInt(split[0]);
                minutesSelected = Integer.parseInt(split[1]);
            }
        }

        // The listener is set before the preset so that later user changes reach the final fields.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minutes) {

                finalHHSelected = hourOfDay;
                finalMinutesSelected = minutes;
            }
        });
        timePicker.setCurrentHour(HHSelected);
        timePicker.setCurrentMinute(minutesSelected);
        // The final fields are also set directly, so they hold the preset even if setting the
        // picker fires no change.
        finalHHSelected = HHSelected;
        finalMinutesSelected = minutesSelected;

    }

    /**
     * The parsed Date is reformatted rather than the input being split, so the fields are
     * normalized, because the lenient parser rolls a day such as 32 into the next month. A missing
     * or invalid string falls back to today. The month is 1-based here and lowered by one for
     * updateDate, so month 3 is passed as 2.
     */
    private void displaySelectedStartDate() {
        int dayOfMonth, month, year;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String date = getIntent().getStringExtra("startDate");

        Date startDate = null;
        try {
            if (MyDateUtil.isValidDate(date, "dd-MM-yyyy")) {
                startDate = simpleDateFormat.parse(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (startDate != null) {
            SimpleDateFormat outdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String userProvidedDate = outdf.format(startDate);

            String[] split = userProvidedDate.split("-");
            dayOfMonth = Integer.parseInt(split[0]);
            month = Integer.parseInt(split[1]);
            year = Integer.parseInt(split[2]);
        } else {
            Calendar calendar = Calendar.getInstance(Locale.US);
            year = calendar.get(Calendar.YEAR);
            month = (calendar.get(Calendar.MONTH) + 1);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }
        datePickerStartDate.updateDate(year, month - 1, dayOfMonth);
    }

    /**
     * Mirrors displaySelectedStartDate for the end picker and the "endDate" extra.
     */
    private void displaySelectedEndDate() {
        int dayOfMonth, month, year;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String date = getIntent().getStringExtra("endDate");

        Date endDate = null;
        try {
            if (MyDateUtil.isValidDate(date, "dd-MM-yyyy")) {
                endDate = simpleDateFormat.parse(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (endDate != null) {
            SimpleDateFormat outdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String userProvidedDate = outdf.format(endDate);

            String[] split = userProvidedDate.split("-");
            dayOfMonth = Integer.parseInt(split[0]);
            month = Integer.parseInt(split[1]);
            year = Integer.parseInt(split[2]);
        } else {
            Calendar calendar = Calendar.getInstance(Locale.US);
            year = calendar.get(Calendar.YEAR);
            month = (calendar.get(Calendar.MONTH) + 1);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }
        datePickerEndDate.updateDate(year, month - 1, dayOfMonth);
    }


    @Override
    public void onClick(View view) {
        // Views are matched by reference against the two buttons; clicks from any other view do
        // nothing.
        if (view == buttonCancel) {
            // Cancel returns an empty intent with no extras.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else if (view == buttonOk) {
            Intent intent = new Intent();
            // DatePicker months are 0-based, so one is added to send 1–12.
            intent.putExtra("startYear", datePickerStartDate.getYear());
            intent.putExtra("startMonth", datePickerStartDate.getMonth() + 1);
            intent.putExtra("startDay", datePickerStartDate.getDayOfMonth());

            // The end fields are sent even when the end picker is hidden; they then hold whatever
            // that hidden picker shows, today by default.
            intent.putExtra("endYear", datePickerEndDate.getYear());
            intent.putExtra("endMonth", datePickerEndDate.getMonth() + 1);
            intent.putExtra("endDay", datePickerEndDate.getDayOfMonth());

            intent.putExtra("hours", finalHHSelected);
            intent.putExtra("minutes", finalMinutesSelected);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A menu key release returns false without reaching the default handler; every other key
        // goes to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // the menu key is ignored here

        } else {
            return super.onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back uses the default handling, which finishes the activity; since no result was set,
        // the caller gets RESULT_CANCELED.
        super.onBackPressed();


    }


}
