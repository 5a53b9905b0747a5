/*
 * Lets the user pick a date, a time, or both, and returns them to the caller as integer extras.
 * The date picker is shown only when a "date" extra is present, and the time picker only when a
 * "time" extra is present. Each picker starts at the passed value, or at the current date or time
 * if the value is missing or invalid. The chosen date is read from the picker when OK is pressed,
 * while the time is tracked in fields that the picker's listener updates. OK returns RESULT_OK
 * with year, 1-based month, day, hours and minutes; Cancel returns RESULT_CANCELED.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.common.PublicVars;
import com.dalmeza.appointment.utils.MyDateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalenderActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Button buttonOk, buttonCancel;
    private DatePicker datePicker;

    private TimePicker timePicker;

    /**
     * The preset hour (0–23) and minute, taken from the "time" extra or the current clock.
     */
    int HHSelected, minutesSelected;

    /**
     * The values returned on OK. If no "time" extra was passed they are never assigned, so hours
     * and minutes come back as 0.
     */
    int finalHHSelected, finalMinutesSelected;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calender_dialog);

        context = this;

        initViews();
        initListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {

            // The home item is consumed with no action, so the screen stays open.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }


    private void initListener()
    {
        buttonOk.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
    }

    private void initViews()
    {
        datePicker = (DatePicker) findViewById(R.id.datePicker);

        timePicker = (TimePicker) findViewById(R.id.timePicker);

        buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);


        timePicker.setVisibility(View.GONE);

        datePicker.setVisibility(View.GONE);


        // The date picker stays hidden, and its preset is skipped, unless the caller passes
        // "date".
        if(getIntent().getStringExtra("date") != null)
        {
            displaySelectedDate();
            datePicker.setVisibility(View.VISIBLE);
        }


        if(getIntent().getStringExtra("time") != null)
        {
            displaySelectedTime();
            timePicker.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Caps the date picker at the current moment, so later days cannot be selected.
     */
    private void allowTillToday()
    {
        Calendar calenderInstance;

        //Set date picker , to set maximum present date

        calenderInstance = Calendar.getInstance(Locale.US);
        datePicker.setMaxDate(calenderInstance.getTimeInMillis());
    }

    private void displaySelectedDate()
    {

        //converting string format date to date object
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        Date passedDate = null;

        String passedDateString = getIntent().getStringExtra("date");

        try
        {
            // The string is validated before parsing, so an invalid or missing value falls through
            // to the current date instead of reaching parse.
            if(MyDateUtil.isValidDate(passedDateString, "dd-MM-yyyy"))
            {
                passedDate = dateFormat.parse(passedDateString);
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if(passedDate != null)
        {
            // The parsed date is formatted back to the same pattern so the split always yields
            // exactly three numeric parts: day, month, year.
            passedDateString = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(passedDate); // outputFormat

            String[] dateParts = passedDateString.split("-");

            // The parsed day, month and year are kept in PublicVars with a 1-based month;
            // updateDate below takes a 0-based month, hence the minus one.
            PublicVars.dd = Integer.parseInt(dateParts[0]);
            PublicVars.mm = Integer.parseInt(dateParts[1]);
            PublicVars.yy = Integer.parseInt(dateParts[2]);
        }
        else
        {
            //falling back to the current date
            Calendar calendarInstance = Calendar.getInstance(Locale.US);

            PublicVars.yy = calendarInstance.get(Calendar.YEAR);
            //adding +1 to the current month because months starts numbering from 0-11
            PublicVars.mm = calendarInstance.get(Calendar.MONTH) + 1;

            PublicVars.dd = calendarInstance.get(Calendar.DAY_OF_MONTH);
        }

        datePicker.updateDate(PublicVars.yy, PublicVars.mm - 1, PublicVars.dd);
    }

    public void displaySelectedTime()
    {
        //defaulting to present time
        Calendar calendarInstance = Calendar.getInstance(Locale.US);
        HHSelected = calendarInstance.get(Calendar.HOUR_OF_DAY);
        minutesSelected = calendarInstance.get(Calendar.MINUTE);


        String passedTime = getIntent().getStringExtra("time");


        // The expected input is 12-hour text with AM/PM; for example "02:30 PM" is reformatted to
        // "14:30", giving hour 14 and minute 30.
        if(MyDateUtil.isValidDate(passedTime, "hh:mm aa"))
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);

            Date passedTimeDateObject = null;
            try
            {
                passedTimeDateObject = dateFormat.parse(passedTime);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
            if (passedTimeDateObject != null)
            {
                //converting date into given output format
                String time = new SimpleDateFormat("HH:mm", Locale.US).format(passedTimeDateObject);

                String[] timeParts = time.split(":");
                HHSelected = Integer.parseInt(timeParts[0]);
                minutesSelected = Integer.parseInt(timeParts[1]);
            }


        }


        // The listener keeps the final fields in step with every change the user makes on the
        // picker.
        timePicker.setOnTimeChangedListener (new TimePicker.OnTimeChangedListener ()
        {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
            {

                finalHHSelected = hourOfDay;
                finalMinutesSelected = minute;


            }
        });

        timePicker.setCurrentHour(HHSelected);
        timePicker.setCurrentMinute(minutesSelected);

        // Assigned directly so that OK returns the preset time even if the user never touches the
        // picker.
        finalHHSelected = HHSelected;
        finalMinutesSelected = minutesSelected;


    }
    @Override
    public void onClick(View view)
    {
        if (view == buttonCancel)
        {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        else if (view == buttonOk)
        {
            // DatePicker months are 0-based, so one is added; the month in the result runs from 1
            // to 12.
            int selectedMonth = datePicker.getMonth() + 1;

            String enteredDate = datePicker.getYear() + "-" + selectedMonth + "-" + datePicker.getDayOfMonth();
            Intent intent = new Intent();
            intent.putExtra("year", datePicker.getYear());
            intent.putExtra("month", selectedMonth);
            intent.putExtra("day", datePicker.getDayOfMonth());

            intent.putExtra("hours", finalHHSelected);
            intent.putExtra("minutes", finalMinutesSelected);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // ignore the menu key
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return false;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
