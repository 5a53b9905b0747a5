/*
 * Drives the app's date pickers under Robolectric and calls the date and weekday helpers directly,
 * asserting the values the scheduling screens depend on. Each picker test builds an activity
 * through picker, then reads its views by id or reads the result the activity set after a button
 * click. The bound checks push a DatePicker with clamp and read back where it stopped, so a limit
 * shows up as the day the picker will not go past. Times and days that must lie in the past or
 * future are computed from the current clock, so those checks hold on whatever day the tests run.
 */
package com.dalmeza.appointment.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import com.dalmeza.appointment.AppTestBase;
import com.dalmeza.appointment.R;
import com.dalmeza.appointment.activity.CalenderActivity;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.DateRangeActivity;
import com.dalmeza.appointment.utils.MyDateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** The rules the scheduler and slot screens rest on: the pickers' date bounds and results, the date checks, the weekdays. */
public class SlotsRulesTest extends AppTestBase {

    /**
     * Points the caller's Intent, extras included, at the activity class; setup runs the activity
     * through creation to resume, so its views exist before the test looks them up.
     */
    static Activity picker(Class<? extends Activity> type, Intent extras) {
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The day a picker shows after trying to move it to the given day. */
    static LocalDate clamp(DatePicker picker, LocalDate day) {
        // DatePicker months are 0-based while LocalDate's run from 1, hence the minus one here and
        // the plus one when reading back; a day beyond the picker's minimum or maximum leaves it
        // on the nearest allowed day, which is what callers compare.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        return LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }

    @Test
    public void dateRangeValidationModesBoundThePickers() {
        // Two years either side lies beyond every bound in the table, so pushing a picker to past
        // or future lands on its limit, or on that same day when that side has no limit.
        LocalDate today = LocalDate.now(), past = today.minusYears(2), future = today.plusYears(2);
        // mode: earliest and latest day the start picker allows, then the same for the end picker
        Object[][] modes = {
                {(byte) 0, past, future, past, future},
                {(byte) 1, today.plusDays(1), future, today.plusDays(1), future},
                {(byte) 2, today, future, past, future},
                {(byte) 3, today.minusYears(1), today.minusDays(1), today.minusYears(1), today.minusDays(1)},
                {(byte) 4, past, today, past, future},
                {(byte) 5, today, today, past, future},
        };
        for (Object[] mode : modes) {
            // The mode is stored boxed in the Object table and unboxed to byte here, so putExtra
            // stores a byte extra.
            Activity screen = picker(DateRangeActivity.class, new Intent().putExtra("validation", (byte) mode[0]));
            DatePicker start = screen.findViewById(R.id.datePickerStartDate), end = screen.findViewById(R.id.datePickerEndDate);
            String m = "mode " + mode[0];
            // For example, mode 1 pushed back two years stops at tomorrow, while pushed forward it
            // reaches future itself, so the start picker has no upper limit that close.
            assertEquals(m, mode[1], clamp(start, past));
            assertEquals(m, mode[2], clamp(start, future));
            assertEquals(m, mode[3], clamp(end, past));
            assertEquals(m, mode[4], clamp(end, future));
        }
    }

    @Test
    public void pickersReturnWhatTheirCallersRead() {
        // The start date and time given are shown, and come back with a 1-based month and a 24-hour clock.
        Activity range = picker(DateRangeActivity.class, new Intent().putExtra("startDate", "05-03-2030")
                .putExtra("time", "02:30 PM").putExtra("dateTimeCal", true));
        // dateTimeCal shows the time picker and hides the end picker, so only the start date
        // fields plus hours and minutes are read back below.
        assertEquals(View.VISIBLE, range.findViewById(R.id.timePicker).getVisibility());
        assertEquals(View.GONE, range.findViewById(R.id.datePickerEndDate).getVisibility());
        range.findViewById(R.id.buttonOk).performClick();
        Intent result = shadowOf(range).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());
        // The given 02:30 PM comes back as hours 14, and month "03" of the dd-MM-yyyy start date
        // comes back as 3, not the picker's 0-based 2.
        assertEquals("2030-3-5 14:30", result.getIntExtra("startYear", 0) + "-" + result.getIntExtra("startMonth", 0) + "-"
                + result.getIntExtra("startDay", 0) + " " + result.getIntExtra("hours", 0) + ":" + result.getIntExtra("minutes", 0));

        // A range given both dates shows both, and OK returns them.
        Activity both = picker(DateRangeActivity.class, new Intent().putExtra("startDate", "05-03-2030")
                .putExtra("endDate", "20-04-2030"));
        both.findViewById(R.id.buttonOk).performClick();
        result = shadowOf(both).getResultIntent();
        assertEquals("2030-3-5 to 2030-4-20", result.getIntExtra("startYear", 0) + "-" + result.getIntExtra("startMonth", 0) + "-"
                + result.getIntExtra("startDay", 0) + " to " + result.getIntExtra("endYear", 0) + "-"
                + result.getIntExtra("endMonth", 0) + "-" + result.getIntExtra("endDay", 0));

        // With onlyStartDateCal and no dates given, both the end picker and the time picker stay
        // hidden; Cancel must leave RESULT_CANCELED.
        Activity onlyStart = picker(DateRangeActivity.class, new Intent().putExtra("onlyStartDateCal", true));
        assertEquals(View.GONE, onlyStart.findViewById(R.id.datePickerEndDate).getVisibility());
        assertEquals(View.GONE, onlyStart.findViewById(R.id.timePicker).getVisibility());
        onlyStart.findViewById(R.id.buttonCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(onlyStart).getResultCode());

        // CalenderActivity given only a time hides its date picker; 07:05 PM comes back as 19 and
        // 5, and the -1 default keeps a missing minutes extra from passing.
        Activity time = picker(CalenderActivity.class, new Intent().putExtra("time", "07:05 PM"));
        assertEquals(View.GONE, time.findViewById(R.id.datePicker).getVisibility());
        time.findViewById(R.id.buttonOk).performClick();
        assertEquals(19, shadowOf(time).getResultIntent().getIntExtra("hours", 0));
        assertEquals(5, shadowOf(time).getResultIntent().getIntExtra("minutes", -1));

        // This picker returns its date under year, month and day, not the start-prefixed keys of
        // the range picker.
        Activity date = picker(CalenderActivity.class, new Intent().putExtra("date", "28-12-2031"));
        date.findViewById(R.id.buttonOk).performClick();
        result = shadowOf(date).getResultIntent();
        assertEquals("2031-12-28", result.getIntExtra("year", 0) + "-" + result.getIntExtra("month", 0) + "-" + result.getIntExtra("day", 0));
    }

    @Test
    public void dateChecks() {
        // Empty text, null and a placeholder label shown in the time fields must all be reported
        // as invalid.
        assertFalse(MyDateUtil.isValidDate("", "dd-MM-yyyy"));
        assertFalse(MyDateUtil.isValidDate(null, "dd-MM-yyyy"));
        assertFalse(MyDateUtil.isValidDate("Enter start time", "hh:mm aa"));
        assertTrue(MyDateUtil.isValidDate("31-02-2030", "dd-MM-yyyy"));

        // validTodayAndNextDate(day, today): the day is today or later.
        assertTrue(MyDateUtil.validTodayAndNextDate("05-03-2030", "05-03-2030", "dd-MM-yyyy"));
        // One day after the given today passes, one day before fails, and an empty day fails.
        assertTrue(MyDateUtil.validTodayAndNextDate("06-03-2030", "05-03-2030", "dd-MM-yyyy"));
        assertFalse(MyDateUtil.validTodayAndNextDate("04-03-2030", "05-03-2030", "dd-MM-yyyy"));
        assertFalse(MyDateUtil.validTodayAndNextDate("", "05-03-2030", "dd-MM-yyyy"));

        // DateTimeFormatter takes a single a for the AM/PM field, so the test texts are written
        // with this pattern while the helper receives the aa form in fmt; Locale.US keeps the
        // markers as AM and PM.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("MM-dd-yyyy hh:mm:ss a", java.util.Locale.US);
        // Two minutes either side of now keeps the pair on opposite sides of the current time even
        // if the calls below take a few seconds.
        String soon = LocalDateTime.now().plusMinutes(2).format(f), gone = LocalDateTime.now().minusMinutes(2).format(f);
        String fmt = "MM-dd-yyyy hh:mm:ss aa";
        assertTrue(MyDateUtil.validNextDate(soon, fmt));
        assertFalse(MyDateUtil.validNextDate(gone, fmt));
        // Today's date alone, in a date-only pattern, does not count as a next date.
        assertFalse(MyDateUtil.validNextDate(new MyDateUtil().getCurrDateTime("MM-dd-yyyy", null), "MM-dd-yyyy"));
        assertFalse(MyDateUtil.validNextDate("later", fmt));
        // The mirror check: the past time passes, the future time and empty text fail.
        assertTrue(MyDateUtil.validateNotFutureDate(gone, fmt));
        assertFalse(MyDateUtil.validateNotFutureDate(soon, fmt));
        assertFalse(MyDateUtil.validateNotFutureDate("", fmt));

        // validateTimeSchedule(start, end): the end is strictly after the start.
        assertTrue(MyDateUtil.validateTimeSchedule("11:45 AM", "12:15 PM", "hh:mm aa"));
        // Equal times fail, and 11:00 PM to 12:00 AM fails because midnight reads as 00:00,
        // earlier on the same day, so no schedule wraps past midnight.
        assertFalse(MyDateUtil.validateTimeSchedule("09:00 AM", "09:00 AM", "hh:mm aa"));
        assertFalse(MyDateUtil.validateTimeSchedule("11:00 PM", "12:00 AM", "hh:mm aa"));
        assertFalse(MyDateUtil.validateTimeSchedule("09:00 AM", "Enter end time", "hh:mm aa"));
    }

    @Test
    public void dayCountsAcrossADaylightSavingChange() {
        // The age from a date of birth counts calendar days, also where a day is 23 hours long.
        MyDateUtil util = new MyDateUtil();
        // March 1 to April 1 in New York spans the spring clock change, so the elapsed time is 30
        // days and 23 hours; the expected "31" shows whole calendar days are counted.
        assertEquals("31", util.getDiffDays("01-03-2030", "01-04-2030", "America/New_York"));
    }

    @Test
    public void weekdays() {
        // Index 0 is Sunday and index 6 Saturday; selected names come out in week order, joined by
        // commas with no spaces.
        assertEquals("Sunday,Tuesday,Saturday",
                CommonFunctions.getSelectedDaysString(new Boolean[]{true, false, true, false, false, false, true}));
        assertEquals("Monday,Wednesday,Thursday,Friday",
                CommonFunctions.getSelectedDaysString(new Boolean[]{false, true, false, true, true, true, false}));
        // No day selected gives an empty string.
        assertEquals("", CommonFunctions.getSelectedDaysString(new Boolean[]{false, false, false, false, false, false, false}));
        // The scheduler's week rule counts from Sunday = 0, as the day buttons do.
        String[] shortNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        for (int i = 0; i < 7; i++) {
            // Boxing the expected value makes both arguments Integer, so the Object overload of
            // assertEquals is chosen instead of an ambiguous match with the long one.
            assertEquals(Integer.valueOf(i), CommonFunctions.getDayOfWeek(shortNames[i]));
        }
    }
}
