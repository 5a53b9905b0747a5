/*
 * Drives the scheduler tab, the free-slots list and the add and delete slot screens under
 * Robolectric. Each test checks the validation dialogs on the way, then the slots the backend
 * stores. Pickers never show for real: pick builds the started picker from its intent, fills it
 * with date, endDate and time, taps OK and hands the result back to the caller. shown reads the
 * slot list as header and time texts in order, and slotMenu drives a cell's popup. freeSlots asks
 * the backend directly, so the tests check what was stored, not only what the screens show.
 */
package com.dalmeza.appointment.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalmeza.appointment.AppTestBase;
import com.dalmeza.appointment.R;
import com.dalmeza.appointment.activity.AddAppointmentActivity;
import com.dalmeza.appointment.activity.AddFreeSlotsActivity;
import com.dalmeza.appointment.activity.CalenderActivity;
import com.dalmeza.appointment.activity.DeleteFreeSlotsActivity;
import com.dalmeza.appointment.activity.ViewAllSlotsActivity;
import com.dalmeza.appointment.activity.ClinicLocationListActivity;
import com.dalmeza.appointment.activity.MainActivity;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.model.FreeTimesModel;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.DateRangeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/** The scheduler and free-slot jobs, run through the real screens against the backend replacement. */
public class SlotsJobsTest extends AppTestBase {
    /**
     * Day-first dates, as the screens show them.
     */
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * Month-first dates, for the free-slot query and the addSlots arguments.
     */
    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    /**
     * Stored slot starts come back in this form, so a 10:00 start reads as the day followed by
     * T10:00:00.
     */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Signs in and shows the scheduler tab of the home screen. */
    static AppCompatActivity openScheduler() {
        // signIn's intent starts the home screen; item 2 of its pager is the scheduler tab, and
        // the idle lets the page be built before its views are looked up.
        AppCompatActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Opens the picker the host just started, lets choose set it, taps OK and hands its result back. */
    static void pick(Activity host, Class<? extends Activity> picker, Consumer<Activity> choose) {
        // Peeked, not taken, so the request is still queued when it is taken below for
        // receiveResult; the class check catches a tap that started the wrong screen.
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), request.getComponent().getClassName());
        // The picker is built from the started intent, so it sees the caller's extras.
        Activity screen = Robolectric.buildActivity(picker, request).setup().get();
        choose.accept(screen);
        screen.findViewById(R.id.buttonOk).performClick();
        // Taking the request removes it from the queue, so the next pick or getNextStartedActivity
        // sees the start after it; the idle lets the caller act on the result.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Consumer<Activity> date(LocalDate day) {
        // DatePicker months run 0 to 11, hence the minus one.
        return screen -> ((DatePicker) screen.findViewById(R.id.datePickerStartDate))
                .updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    static Consumer<Activity> endDate(LocalDate day) {
        // Same as date but for the end-date picker, so a range is chosen with
        // date(a).andThen(endDate(b)).
        return screen -> ((DatePicker) screen.findViewById(R.id.datePickerEndDate))
                .updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    static Consumer<Activity> time(int hour, int minute) {
        return screen -> {
            TimePicker picker = screen.findViewById(R.id.timePicker);
            // Hours are on a 24-hour clock: time(14, 0) is shown as 02:00 PM.
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(minute);
        };
    }

    /** "start location" of each free slot stored between the two days. */
    static List<String> freeSlots(Activity a, LocalDate from, LocalDate to) throws Exception {
        // Free slots of the test doctor in the test clinic over whole days, from 00:00:00 on the
        // first day to 23:59:59 on the last.
        JSONObject body = new JSONObject().put("ClinicID", "CLN-1001").put("DoctorID", "DOC-3001").put("PatientID", "")
                .put("AppointmentType", "free").put("LoginType", "Doctor")
                .put("StartDate", from.format(MDY) + " 00:00:00").put("EndDate", to.format(MDY) + " 23:59:59");
        JSONArray list = new JSONObject(callOk(a, "GetAppointmentsByType", body)).getJSONArray("AppointList");
        List<String> slots = new ArrayList<>();
        // Read backwards so that, as the assertions rely on, the earliest slot comes first.
        for (int i = list.length() - 1; i >= 0; i--) {
            // Start plus location in one string, so one comparison checks both when and where the
            // slot is.
            slots.add(list.getJSONObject(i).getString("AppointmentStart") + " " + list.getJSONObject(i).getString("Location"));
        }
        return slots;
    }

    @Test
    public void publishRecurringSlots() throws Exception {
        AppCompatActivity home = openScheduler();
        assertEquals(home.getString(R.string.title_appointment_scheduler), home.getSupportActionBar().getTitle());
        TextView startDate = home.findViewById(R.id.textViewStartDate);
        TextView location = home.findViewById(R.id.textViewClinicLocation);
        // The form starts with Room 1, Ground Floor filled in; the last check shows it comes back
        // after saving.
        assertEquals("Room 1, Ground Floor", location.getText().toString());

        click(home, R.id.buttonSave);
        // Save with an empty form stops at the first missing field, the start date.
        assertEquals(home.getString(R.string.err_schedule_start_date), dialogMessage());

        // A past start (the picker itself stops at today) is refused at once and on save.
        click(home, R.id.textViewStartDate);
        // Asking for three days ago leaves the field at today's date.
        pick(home, DateRangeActivity.class, date(LocalDate.now().minusDays(3)));
        assertEquals(LocalDate.now().format(DMY), startDate.getText().toString());
        click(home, R.id.textViewStartDate);
        // A date the picker wouldn't give is sent straight back as its startYear, startMonth and
        // startDay extras, with the month counted from 1 as LocalDate gives it.
        Intent yesterday = new Intent().putExtra("startYear", LocalDate.now().minusDays(1).getYear())
                .putExtra("startMonth", LocalDate.now().minusDays(1).getMonthValue())
                .putExtra("startDay", LocalDate.now().minusDays(1).getDayOfMonth());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, yesterday);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.invalid_schedule_start_date), dialogMessage());
        click(home, R.id.buttonSave);
        assertEquals(home.getString(R.string.invalid_schedule_start_date), dialogMessage());

        // Repeat once a week from next Wednesday: the days before Wednesday are taken back.
        LocalDate wednesday = LocalDate.now().plusDays(1);
        // Starts from tomorrow, so the Wednesday found is 1 to 7 days ahead and never today.
        while (wednesday.getDayOfWeek() != DayOfWeek.WEDNESDAY) {
            wednesday = wednesday.plusDays(1);
        }
        click(home, R.id.textViewStartDate);
        pick(home, DateRangeActivity.class, date(wednesday));
        assertEquals(wednesday.format(DMY), startDate.getText().toString());
        // The repeat defaults to every 1 week.
        assertEquals("Week", ((Spinner) home.findViewById(R.id.spinnerDurationMode)).getSelectedItem());
        assertEquals("1", ((Spinner) home.findViewById(R.id.spinnerDurationValue)).getSelectedItem());
        click(home, R.id.buttonSave);
        // No weekday is picked yet.
        assertEquals(home.getString(R.string.days_error_msg), dialogMessage());

        int[] days = {R.id.buttonSunday, R.id.buttonMonday, R.id.buttonTuesday, R.id.buttonWednesday,
                R.id.buttonThursday, R.id.buttonFriday, R.id.buttonSaturday};
        // Taps all seven in order; Sunday to Tuesday come before a Wednesday start, and the screen
        // leaves them unselected.
        for (int day : days) {
            click(home, day);
        }
        // Black text marks an unselected day, white a selected one.
        assertEquals(Color.BLACK, ((Button) home.findViewById(R.id.buttonTuesday)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) home.findViewById(R.id.buttonWednesday)).getCurrentTextColor());
        click(home, R.id.buttonSave);
        assertEquals(home.getString(R.string.time_error_msg), dialogMessage());

        // CalenderActivity is the time picker here: a 10:00 start, then a 09:00 end that lies
        // before it.
        click(home, R.id.textViewStartTime);
        pick(home, CalenderActivity.class, time(10, 0));
        click(home, R.id.textViewEndTime);
        pick(home, CalenderActivity.class, time(9, 0));
        assertEquals("10:00 AM", text(home, R.id.textViewStartTime));
        click(home, R.id.buttonSave);
        // An end before the start is refused on save.
        assertEquals(home.getString(R.string.invalid_time_schedule_error_msg), dialogMessage());
        click(home, R.id.textViewEndTime);
        pick(home, CalenderActivity.class, time(11, 0));

        location.setText(" "); // as for a clinic without locations
        click(home, R.id.buttonSave);
        assertEquals(home.getString(R.string.error_msg_location), dialogMessage());
        click(home, R.id.textViewClinicLocation);
        // Tapping the location starts ClinicLocationListActivity for result; its answer carries
        // the chosen address in the address extra.
        Intent locationRequest = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ClinicLocationListActivity.class.getName(), locationRequest.getComponent().getClassName());
        shadowOf(home).receiveResult(locationRequest, Activity.RESULT_OK, new Intent().putExtra("address", "Room 5, First Floor"));

        click(home, R.id.buttonSave);
        // Wednesday to Saturday, 10:00 to 11:00 in 15-minute slots.
        String done = "16 free slots created from " + wednesday.format(DMY) + " to " + wednesday.plusDays(3).format(DMY) + ".";
        // 10:00, 10:15, 10:30 and 10:45 on each of four days make 16; the wait covers the
        // asynchronous save.
        waitFor(() -> done.equals(dialogMessage()));
        // The query starts on the Sunday before that Wednesday, so any slot put on a deselected
        // day would show up here.
        List<String> slots = freeSlots(home, wednesday.minusDays(3), wednesday.plusDays(3));
        assertEquals(16, slots.size());
        assertEquals(wednesday + "T10:00:00 Room 5, First Floor", slots.get(0));
        // Index 15, the last, is Saturday's 10:45 slot: no slot starts at the 11:00 end.
        assertEquals(wednesday.plusDays(3) + "T10:45:00 Room 5, First Floor", slots.get(15));

        // The form is ready for the next schedule.
        assertEquals("", startDate.getText().toString());
        // The start time is back to its hint and the location back to its starting value.
        assertEquals(home.getString(R.string.hint_enter_start_time), text(home, R.id.textViewStartTime));
        assertEquals("Room 1, Ground Floor", location.getText().toString());
    }

    /** What the slots screen shows: each day header and the times under it, in order. */
    static List<String> shown(Activity slots) {
        RecyclerView grid = slots.findViewById(R.id.recyclerView);
        // Measuring and a tall layout make the grid create its children so their texts can be
        // read; only children laid out here are seen.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView date = grid.getChildAt(i).findViewById(R.id.textViewSectionDate);
            TextView time = grid.getChildAt(i).findViewById(R.id.textViewFreeTime);
            // A child with a section-date view is a day header; any other child is a time cell.
            texts.add(date != null ? date.getText().toString() : time.getText().toString());
        }
        return texts;
    }

    static String header(LocalDate day) {
        // Header text is the full weekday name, day, short month and year in US English.
        return day.format(DateTimeFormatter.ofPattern("EEEE, dd MMM yyyy", Locale.US));
    }

    /** Taps the n-th cell of the slots screen and chooses an item of its menu. */
    static void slotMenu(Activity slots, int position, int item) {
        RecyclerView grid = slots.findViewById(R.id.recyclerView);
        // Tapping the cell opens its popup; the popup's listener is then called with the chosen
        // item, since no real menu is tapped.
        grid.getChildAt(position).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the slots screen from the scheduler's menu and waits for its list. */
    static Activity openSlots(Activity home) {
        // The slots screen is started plainly, not for result.
        shadowOf(home).clickMenuItem(R.id.menu_view_free_slots);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewAllSlotsActivity.class.getName(), intent.getComponent().getClassName());
        Activity slots = Robolectric.buildActivity(ViewAllSlotsActivity.class, intent).setup().get();
        // Waits for at least one cell, header or time, so the first load is in.
        waitFor(() -> shown(slots).size() > 0);
        return slots;
    }

    /** Hands a started screen's result back to the screen that started it and waits for its list again. */
    static void returnTo(Activity caller, Activity screen) {
        // Takes the caller's pending request and delivers the screen's result code and data to it.
        // It only idles the looper, so callers wait for the list themselves.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewFreeSlotsFilterBookAndDeleteOne() throws Exception {
        Activity home = openScheduler();
        LocalDate tomorrow = LocalDate.now().plusDays(1), later = LocalDate.now().plusDays(3);
        // 09:00 to 09:30 gives two 15-minute slots, 09:00 and 09:15; 02:00 to 02:15 PM gives one.
        addSlots(home, tomorrow.format(MDY) + " 09:00:00 AM", tomorrow.format(MDY) + " 09:30:00 AM");
        addSlots(home, later.format(MDY) + " 02:00:00 PM", later.format(MDY) + " 02:15:00 PM");

        // Free slots from now to the end of tomorrow.
        Activity slots = openSlots(home);
        // The slot three days out lies outside the default range and isn't shown.
        assertEquals(Arrays.asList(header(tomorrow), "09:00 AM", "09:15 AM"), shown(slots));

        // The date filter shows the chosen days; a day without slots says so.
        shadowOf(slots).clickMenuItem(R.id.menu_date);
        // Start and end date are both the later day.
        pick(slots, DateRangeActivity.class, date(later).andThen(endDate(later)));
        waitFor(() -> shown(slots).contains("02:00 PM"));
        assertEquals(Arrays.asList(header(later), "02:00 PM"), shown(slots));
        shadowOf(slots).clickMenuItem(R.id.menu_date);
        pick(slots, DateRangeActivity.class, date(later.plusDays(1)).andThen(endDate(later.plusDays(1))));
        // A day without slots gets a toast naming it, and the list keeps only that day's header.
        waitFor(() -> ("Sorry, No slots available for " + header(later.plusDays(1))).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(header(later.plusDays(1))), shown(slots));

        // A slot's menu books it...
        shadowOf(slots).clickMenuItem(R.id.menu_date);
        pick(slots, DateRangeActivity.class, date(tomorrow).andThen(endDate(tomorrow)));
        waitFor(() -> shown(slots).contains("09:15 AM"));
        // Position 2 is 09:15, since 0 is the day header and 1 is 09:00.
        slotMenu(slots, 2, R.id.menu_book_appointment);
        Intent book = shadowOf(slots).getNextStartedActivityForResult().intent;
        assertEquals(AddAppointmentActivity.class.getName(), book.getComponent().getClassName());
        // The booking screen gets the slot in slotDetail with its start fixed, as
        // startTimeSelectable is false.
        assertEquals(tomorrow + "T09:15:00", ((FreeTimesModel) book.getSerializableExtra("slotDetail")).getStartTime());
        assertFalse(book.getBooleanExtra("startTimeSelectable", true));

        // ...or deletes it after asking.
        slotMenu(slots, 1, R.id.menu_delete_slot);
        // Position 1, the 09:00 slot; peeked so returnTo can take the request afterwards.
        Intent delete = shadowOf(slots).peekNextStartedActivityForResult().intent;
        Activity deleter = Robolectric.buildActivity(DeleteFreeSlotsActivity.class, delete).setup().get();
        // The delete screen opens prefilled with that slot's start and end, 15 minutes apart, and
        // its start date can't be tapped.
        assertEquals(tomorrow.format(DMY) + " 09:00 AM " + tomorrow.format(DMY) + " 09:15 AM", text(deleter, R.id.textViewStartDate)
                + " " + text(deleter, R.id.textViewStartTime) + " " + text(deleter, R.id.textViewEndDate) + " " + text(deleter, R.id.textViewEndTime));
        assertFalse(deleter.findViewById(R.id.textViewStartDate).hasOnClickListeners());
        click(deleter, R.id.buttonDone);
        assertEquals(deleter.getString(R.string.msg_want_to_delete_slots), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        // The screen finishes once the asynchronous delete returns.
        waitFor(deleter::isFinishing);
        assertEquals(deleter.getString(R.string.msg_slot_deleted), ShadowToast.getTextOfLatestToast());
        returnTo(slots, deleter);
        waitFor(() -> shown(slots).equals(Arrays.asList(header(tomorrow), "09:15 AM")));

        // A booking at 09:30, where no free slot was created.
        book(home, "Cara Lee", "Review", tomorrow.atTime(9, 30));

        // As the booking screen's picker it leaves the booked slot out, and a tap hands a free slot back.
        Activity picker = Robolectric.buildActivity(ViewAllSlotsActivity.class, new Intent(home, ViewAllSlotsActivity.class)
                .putExtra("fromScreen", "AddAppointmentActivity")).setup().get();
        // In picker mode the list is the header plus 09:15; the booked 09:30 is left out.
        waitFor(() -> shown(picker).size() == 2);
        ((RecyclerView) picker.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        // Tapping a free cell ends the picker with RESULT_OK and the slot in slotDetail.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(tomorrow + "T09:15:00",
                ((FreeTimesModel) shadowOf(picker).getResultIntent().getSerializableExtra("slotDetail")).getStartTime());

        // Reloaded, the slots screen shows the booked slot among the free ones with its status strip.
        shadowOf(slots).clickMenuItem(R.id.menu_date);
        // A fresh filter reloads the list.
        pick(slots, DateRangeActivity.class, date(tomorrow).andThen(endDate(tomorrow)));
        waitFor(() -> shown(slots).equals(Arrays.asList(header(tomorrow), "09:15 AM", "09:30 AM")));
        RecyclerView grid = slots.findViewById(R.id.recyclerView);
        // The booked cell's strip has the Confirmed status colour; the free cell's strip is
        // transparent.
        assertEquals(Color.parseColor(CommonFunctions.getAppointmentStatusColor(PublicEnum.AppointmentStatusType.Confirmed.getValue())),
                ((ColorDrawable) grid.getChildAt(2).findViewById(R.id.textViewStatusColor).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) grid.getChildAt(1).findViewById(R.id.textViewStatusColor).getBackground()).getColor());

        // Delete slot on the booked one cancels the appointment and frees its time, also with a picker opened since.
        Activity another = Robolectric.buildActivity(ViewAllSlotsActivity.class, new Intent(home, ViewAllSlotsActivity.class)
                .putExtra("fromScreen", "AddAppointmentActivity")).setup().get();
        // A second picker is opened and loaded before the delete.
        waitFor(() -> shown(another).size() == 2);
        // Position 2 is now the booked 09:30.
        slotMenu(slots, 2, R.id.menu_delete_slot);
        waitFor(() -> slots.getString(R.string.msg_appointment_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        // The cancelled appointment leaves the list, while the backend now holds free slots at
        // both 09:15 and 09:30.
        assertEquals(Arrays.asList(header(tomorrow), "09:15 AM"), shown(slots));
        assertEquals(Arrays.asList(tomorrow + "T09:15:00 Room 1, Ground Floor", tomorrow + "T09:30:00 Room 1, Ground Floor"),
                freeSlots(home, tomorrow, tomorrow));
    }

    @Test
    public void addFreeSlots() throws Exception {
        Activity slots = openSlots(openScheduler());
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        shadowOf(slots).clickMenuItem(R.id.menu_add);
        // Peeked so returnTo can take the request after the screen closes.
        Intent intent = shadowOf(slots).peekNextStartedActivityForResult().intent;
        assertEquals(AddFreeSlotsActivity.class.getName(), intent.getComponent().getClassName());
        Activity adder = Robolectric.buildActivity(AddFreeSlotsActivity.class, intent).setup().get();
        // The add screen starts with the same starting location as the scheduler.
        assertEquals("Room 1, Ground Floor", text(adder, R.id.textViewClinicLocation));

        click(adder, R.id.buttonDone);
        // Done with no start time.
        assertEquals(adder.getString(R.string.error_msg_enter_start_time), dialogMessage());
        click(adder, R.id.textViewStartDate);
        // Midnight today is already past and is refused as soon as it is picked.
        pick(adder, DateRangeActivity.class, date(LocalDate.now()).andThen(time(0, 0)));
        assertEquals(adder.getString(R.string.error_msg_valid_start_time), dialogMessage());

        // Three slots of the doctor's 15 minutes from 02:00 PM tomorrow.
        click(adder, R.id.textViewStartTime);
        // DateRangeActivity here takes a date and a time together.
        pick(adder, DateRangeActivity.class, date(tomorrow).andThen(time(14, 0)));
        ((Spinner) adder.findViewById(R.id.spinnerNoOfSlots)).setSelection(2);
        // Spinner index 2 means three slots, and the idle lets its listener recompute the end:
        // 02:00 PM plus 3 times 15 minutes is 02:45 PM.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tomorrow.format(DMY) + " 02:45 PM", text(adder, R.id.textViewEndDate) + " " + text(adder, R.id.textViewEndTime));

        ((TextView) adder.findViewById(R.id.textViewClinicLocation)).setText("");
        click(adder, R.id.buttonDone);
        // An empty location is refused on Done.
        assertEquals(adder.getString(R.string.error_msg_enter_booking_location), dialogMessage());
        click(adder, R.id.textViewClinicLocation);
        // The location screen's answer is the address extra.
        shadowOf(adder).receiveResult(shadowOf(adder).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("address", "Room 2, Ground Floor"));

        click(adder, R.id.buttonDone);
        // Waits for the asynchronous add to finish the screen.
        waitFor(adder::isFinishing);
        assertEquals(adder.getString(R.string.msg_slots_added), ShadowToast.getTextOfLatestToast());
        returnTo(slots, adder);
        // Header plus the three new times.
        waitFor(() -> shown(slots).size() == 4);
        assertEquals(Arrays.asList(header(tomorrow), "02:00 PM", "02:15 PM", "02:30 PM"), shown(slots));
        // Stored with the picked location, not the starting one.
        assertEquals(tomorrow + "T14:00:00 Room 2, Ground Floor", freeSlots(slots, tomorrow, tomorrow).get(0));
    }

    @Test
    public void addingOrDeletingSlotsAnsweredWhileTheScreenIsPausedStillCloses() throws Exception {
        Activity home = openScheduler();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // The controller is kept to hand to answerWhilePaused, together with the condition to wait
        // for.
        ActivityController<AddFreeSlotsActivity> adding = Robolectric.buildActivity(AddFreeSlotsActivity.class,
                new Intent(home, AddFreeSlotsActivity.class)).setup();
        Activity adder = adding.get();
        click(adder, R.id.textViewStartDate);
        pick(adder, DateRangeActivity.class, date(tomorrow).andThen(time(14, 0)));
        adder.findViewById(R.id.buttonDone).performClick();
        // Even when the answer arrives while the screen is paused, the screen still finishes with
        // RESULT_OK and the slot is stored.
        answerWhilePaused(adding, adder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(adder).getResultCode());
        // No location was picked, so the starting one is used, and one slot is stored at 14:00.
        assertEquals(Arrays.asList(tomorrow + "T14:00:00 Room 1, Ground Floor"), freeSlots(home, tomorrow, tomorrow));

        shadowOf(home).clickMenuItem(R.id.menu_delete_free_slots);
        // The delete screen is started without asking for a result, so it is taken with
        // getNextStartedActivity.
        ActivityController<DeleteFreeSlotsActivity> deleting = Robolectric.buildActivity(DeleteFreeSlotsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Activity deleter = deleting.get();
        click(deleter, R.id.textViewStartDate);
        // Only the start is picked; the end is filled 15 minutes later, which covers the one 14:00
        // slot.
        pick(deleter, DateRangeActivity.class, date(tomorrow).andThen(time(14, 0)));
        click(deleter, R.id.buttonDone);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        answerWhilePaused(deleting, deleter::isFinishing);
        assertEquals(deleter.getString(R.string.msg_slot_deleted), ShadowToast.getTextOfLatestToast());
        // The one slot is gone after the paused answer.
        assertEquals(Arrays.asList(), freeSlots(home, tomorrow, tomorrow));
    }

    @Test
    public void deleteFreeSlotsByRangeAndToday() throws Exception {
        // Skipped late in the evening, because the slot made 20 minutes from now, and its
        // 15-minute end, must still fall on today for the Today checks.
        Assume.assumeTrue(LocalTime.now().isBefore(LocalTime.of(22, 30)));
        Activity home = openScheduler();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Four slots tomorrow: 09:00, 09:15, 09:30 and 09:45.
        addSlots(home, tomorrow.format(MDY) + " 09:00:00 AM", tomorrow.format(MDY) + " 10:00:00 AM");

        // No free slot left today: no "today" choice.
        Activity none = openDelete(home);
        // The Today box is hidden, not gone, while today has no free slot.
        waitFor(() -> none.findViewById(R.id.checkboxToday).getVisibility() == View.INVISIBLE);

        // Seconds are cleared so the stored start matches soon.format(ISO) below; it is formatted
        // with AM_PM like the other addSlots arguments.
        LocalDateTime soon = LocalDateTime.now().plusMinutes(20).withSecond(0);
        addSlots(home, soon.format(AM_PM), soon.plusMinutes(15).format(AM_PM));
        Activity deleter = openDelete(home);
        CheckBox today = deleter.findViewById(R.id.checkboxToday);
        waitFor(() -> today.getVisibility() == View.VISIBLE);

        // Each check of the range, then a range from 09:00 to 09:30 tomorrow.
        click(deleter, R.id.buttonDone);
        // Done with no start time.
        assertEquals(deleter.getString(R.string.error_msg_enter_start_time), dialogMessage());
        click(deleter, R.id.textViewStartDate);
        // A start at midnight today is past and refused at once.
        pick(deleter, DateRangeActivity.class, date(LocalDate.now()).andThen(time(0, 0)));
        assertEquals(deleter.getString(R.string.error_msg_valid_start_time), dialogMessage());
        click(deleter, R.id.textViewStartTime);
        pick(deleter, DateRangeActivity.class, date(tomorrow).andThen(time(9, 0)));
        // Picking the start fills the end 15 minutes later.
        assertEquals(tomorrow.format(DMY) + " 09:15 AM", text(deleter, R.id.textViewEndDate) + " " + text(deleter, R.id.textViewEndTime));
        click(deleter, R.id.textViewEndTime);
        // An end in the past is only refused on Done.
        pick(deleter, DateRangeActivity.class, date(LocalDate.now()).andThen(time(0, 0)));
        click(deleter, R.id.buttonDone);
        assertEquals(deleter.getString(R.string.error_msg_valid_end_time), dialogMessage());
        click(deleter, R.id.textViewEndDate);
        // An end before the start is refused.
        pick(deleter, DateRangeActivity.class, date(tomorrow).andThen(time(8, 0)));
        click(deleter, R.id.buttonDone);
        assertEquals(deleter.getString(R.string.invalid_time_of_schedule_error_msg), dialogMessage());
        click(deleter, R.id.textViewEndDate);
        // 09:00 to 09:30 covers the 09:00 and 09:15 slots; the 09:30 slot starts at the end and
        // stays.
        pick(deleter, DateRangeActivity.class, date(tomorrow).andThen(time(9, 30)));

        click(deleter, R.id.buttonDone);
        assertEquals(deleter.getString(R.string.msg_want_to_delete_slots), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonNo).performClick();
        // No leaves all five slots in place: four tomorrow and the one soon today.
        assertEquals(5, freeSlots(home, LocalDate.now(), tomorrow).size());
        click(deleter, R.id.buttonDone);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        waitFor(deleter::isFinishing);
        assertEquals(deleter.getString(R.string.msg_slot_deleted), ShadowToast.getTextOfLatestToast());
        // 09:00 and 09:15 are gone, while today's soon slot and tomorrow's 09:30 and 09:45 remain.
        assertEquals(Arrays.asList(soon.format(ISO) + " Room 1, Ground Floor", tomorrow + "T09:30:00 Room 1, Ground Floor",
                tomorrow + "T09:45:00 Room 1, Ground Floor"), freeSlots(home, LocalDate.now(), tomorrow));

        // "Today" takes the rest of today.
        Activity again = openDelete(home);
        waitFor(() -> again.findViewById(R.id.checkboxToday).getVisibility() == View.VISIBLE);
        ((CheckBox) again.findViewById(R.id.checkboxToday)).setChecked(true);
        // Checking Today sets the end to the last minute of today.
        assertEquals(LocalDate.now().format(DMY) + " 11:59 PM", text(again, R.id.textViewEndDate) + " " + text(again, R.id.textViewEndTime));
        click(again, R.id.buttonDone);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        waitFor(again::isFinishing);
        // Only tomorrow's two slots remain, as today's soon slot was taken.
        assertEquals(2, freeSlots(home, LocalDate.now(), tomorrow).size());
    }

    static Activity openDelete(Activity home) {
        // The delete screen is started without asking for a result.
        shadowOf(home).clickMenuItem(R.id.menu_delete_free_slots);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DeleteFreeSlotsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeleteFreeSlotsActivity.class, intent).setup().get();
    }
}
