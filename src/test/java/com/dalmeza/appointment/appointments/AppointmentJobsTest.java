/*
 * Drives the appointment screens under Robolectric as a signed-in doctor would reach them: today's
 * list, the month diary, the detail screen, single and bulk reschedule, status update, free-slot
 * booking and vitals. Appointments are booked and changed through named backend operations, and
 * then each screen's rows, buttons, dialogs and started intents are checked. The static helpers
 * host a home tab, lay out a RecyclerView and read its rows, and pick popup-menu items. They also
 * answer confirmation dialogs, build the screen an activity started, and hand a for-result
 * screen's answer back to its caller. After each action the main looper is idled so posted work
 * runs before the assertions, and waitFor is given conditions for results that arrive later.
 */
package com.dalmeza.appointment.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalmeza.appointment.AppTestBase;
import com.dalmeza.appointment.R;
import com.dalmeza.appointment.activity.AddAppointmentActivity;
import com.dalmeza.appointment.activity.AppointmentDetailActivity;
import com.dalmeza.appointment.activity.CalenderActivity;
import com.dalmeza.appointment.activity.MainActivity;
import com.dalmeza.appointment.activity.RescheduleBulkAppointmentsActivity;
import com.dalmeza.appointment.activity.RescheduleSingleAppointmentActivity;
import com.dalmeza.appointment.activity.UpdateAppointmentStatusActivity;
import com.dalmeza.appointment.activity.ViewAllSlotsActivity;
import com.dalmeza.appointment.activity.VitalsActivity;
import com.dalmeza.appointment.adapter.DiaryAppointmentSearchAdapter;
import com.dalmeza.appointment.adapter.HomePagerAdapter;
import com.dalmeza.appointment.adapter.TodaysAppointmentSearchAdapter;
import com.dalmeza.appointment.fragment.Fragment_Appointment_Diary;
import com.dalmeza.appointment.fragment.Fragment_Appointment_Schedule;
import com.dalmeza.appointment.fragment.Fragment_Todays_Appointment;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.utils.CommonFunctions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Today's list, the diary and acting on an appointment, run through the real screens against the backend replacement. */
public class AppointmentJobsTest extends AppTestBase {
    /**
     * Month-day-year form used only for the StartDate and EndDate fields sent to the backend.
     * Locale.US keeps the output the same whatever the device locale is.
     */
    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM-dd-yyyy", Locale.US);
    /**
     * Read once when the class is initialised, so every test in a run shares the same day.
     * TOMORROW may fall in the next month, which the free-slot diary test allows for.
     */
    static final LocalDate TODAY = LocalDate.now(), TOMORROW = TODAY.plusDays(1);

    /** Signs in and shows one tab of the home screen; returns its fragment. */
    static Fragment openTab(int tab, Fragment alone) {
        // signIn() supplies the launch intent. setup() carries the home screen through create,
        // start and resume, so its views and fragments exist when the pager is looked up.
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPager);
        // In this branch the given fragment is placed straight over the content view, so the test
        // can still run its screen without a pager.
        if (pager == null || pager.getAdapter() == null) { // until the home screen hosts its tabs
            home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, alone).commitNow();
            // A pager marks its shown page as user-visible. Setting the hint here gives the lone
            // fragment the same state.
            alone.setUserVisibleHint(true);
        } else {
            // The passed fragment is not used on this path. The pager's own instance for the tab
            // is returned below.
            pager.setCurrentItem(tab);
        }
        // Lets the fragment's posted start-up work run before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        // isAdded() is true only for the fallback fragment, so a pager-hosted tab is always read
        // back from the adapter.
        return alone.isAdded() ? alone : ((HomePagerAdapter) pager.getAdapter()).getFragment(tab);
    }

    /** "name HH:mm status" of each booked appointment stored between the two days, earliest first. */
    static List<String> stored(Activity a, LocalDate from, LocalDate to) throws Exception {
        // Asks for every listed status, including free slots, from 00:00:00 on the first day to
        // 23:59:59 on the last, so whole days are covered and cancelled or moved bookings show up
        // as free.
        JSONArray list = new JSONObject(callOk(a, "GetAppointmentsByType", new JSONObject().put("ClinicID", "CLN-1001")
                .put("DoctorID", "DOC-3001").put("PatientID", "").put("LoginType", "Doctor")
                .put("AppointmentType", "Arrived,Did Not Attend,Late,Confirmed,Being Seen,Seen,free")
                .put("StartDate", from.format(MDY) + " 00:00:00").put("EndDate", to.format(MDY) + " 23:59:59")))
                .getJSONArray("AppointList");
        List<String> rows = new ArrayList<>();
        // Walks the response from its last entry to its first. The rows therefore come out in
        // reverse response order, which is earliest first when the response lists the latest
        // first.
        for (int i = list.length() - 1; i >= 0; i--) {
            JSONObject o = list.getJSONObject(i);
            // Characters 11 to 15 of a start like "YYYY-MM-DDTHH:MM:SS" are "HH:MM". A free slot
            // has an empty name, so " 00:00 free" is trimmed to "00:00 free".
            rows.add((o.getString("AppointmentPatientName") + " " + o.getString("AppointmentStart").substring(11, 16)
                    + " " + o.getString("AppointmentStatus")).trim());
        }
        return rows;
    }

    /**
     * Finds only Confirmed appointments of that day and updates each one whose name matches.
     * Several matches are all updated, and no match changes nothing without failing. An
     * appointment already in another status is not found again.
     */
    static void setStatus(Activity a, String name, LocalDate day, String status) throws Exception {
        JSONArray list = new JSONObject(callOk(a, "GetAppointmentsByType", new JSONObject().put("DoctorID", "DOC-3001")
                .put("AppointmentType", "Confirmed").put("StartDate", day.format(MDY)).put("EndDate", day.format(MDY))))
                .getJSONArray("AppointList");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("AppointmentPatientName").equals(name)) {
                callOk(a, "UpdateAppointmentStatus", new JSONObject().put("AppointmentId", list.getJSONObject(i)
                        .getString("AppointmentId")).put("Status", status).put("UpdatedBy", "DOC-3001"));
            }
        }
    }

    /** Lays the list out and returns its row views. */
    static List<View> rows(RecyclerView list) {
        // Applies pending adapter changes first, so the layout below binds the current data.
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView creates its row views only while laying out. An exact 1080 by 6000 box
        // gives it room to bind as many rows as fit, which for these short lists is every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> rows = new ArrayList<>();
        // A hidden list yields no rows even if old children remain, so an empty-state screen
        // counts as zero rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** "name status" of each row shown. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            // A free slot has an empty name, so its entry reads " free" with a leading space.
            names.add(text(row, R.id.textViewNameValue) + " " + text(row, R.id.textViewStatusValue));
        }
        return names;
    }

    static void click(View v) {
        // performClick runs the listener at once. The idle then runs anything it posted, such as a
        // dialog or a list refresh.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the search box of the action bar and lets the 300 ms pause pass. */
    static void search(Activity home, String query) {
        // Searches the whole window, so the action bar's box is found even though it sits outside
        // the fragment's views.
        SearchView box = find(home.getWindow().getDecorView(), SearchView.class);
        // false changes the text without submitting, which exercises the filter-as-you-type path.
        box.setQuery(query, false);
        // Advancing the clock 400 ms goes 100 ms past the pause, so the delayed filtering has run
        // when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Depth-first search that starts with the view itself and returns the first match in child
     * order, or null when nothing matches.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the row's menu and picks an item; returns the menu shown. */
    static PopupMenu rowMenu(View row, int item) {
        // Tapping the row's menu icon shows a popup, which Robolectric records as the latest one.
        click(row.findViewById(R.id.imageViewMenu));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's listener is called with the item directly, which picks the item the way a
        // tap on it would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        // Returned so a caller can check how many items the row offered.
        return menu;
    }

    static void answerYes() {
        // Needs a dialog to be showing with a buttonYes view. Otherwise the lookup yields null and
        // the click fails.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes));
    }

    /** Builds the screen the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Taking the next started intent removes it from the queue, so each started screen can be
        // claimed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent it was started with, so it sees the same
        // extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static int colourOf(String status) {
        // Turns the status name into its enum and colour string, then into the packed colour int
        // that a row's ColorDrawable reports.
        return Color.parseColor(CommonFunctions.getAppointmentStatusColor(CommonFunctions.getAppointmentStatusEnum(status)));
    }

    @Test
    public void todaysListShowsTodaysConfirmedAndSeenRows() throws Exception {
        Fragment today = openTab(0, new Fragment_Todays_Appointment());
        Activity home = today.getActivity();
        RecyclerView list = today.getView().findViewById(R.id.recyclerView);
        TextView message = today.getView().findViewById(R.id.textViewErrMessage);
        // Before anything is booked the tab has to settle on its empty-state message.
        waitFor(() -> message.getText().length() > 0);
        assertEquals(home.getString(R.string.text_appointment_record_not_found), message.getText().toString());

        // The three bookings for today start just after midnight, so they have already begun when
        // the test runs. Dev's booking is tomorrow and must not appear in today's list.
        book(home, "Asha Rao", "Fever", TODAY.atStartOfDay());
        book(home, "Ben Okafor", "Checkup", TODAY.atTime(0, 15));
        book(home, "Cara Lee", "Review", TODAY.atTime(0, 30));
        book(home, "Dev Patel", "Review", TOMORROW.atTime(9, 0));
        // Cara becomes Arrived, and the check below expects her row to be left out along with
        // Dev's.
        setStatus(home, "Ben Okafor", TODAY, "Seen");
        setStatus(home, "Cara Lee", TODAY, "Arrived");
        ((SwipeRefreshLayout.OnRefreshListener) today).onRefresh(); // pull to refresh
        waitFor(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList("Asha Rao Confirmed", "Ben Okafor Seen"), names(list));
        assertEquals(View.GONE, message.getVisibility());
        List<View> rows = rows(list);
        // Each row's colour strip must match the colour of its own status, Confirmed for the first
        // row and Seen for the second.
        assertEquals(colourOf("Confirmed"), ((ColorDrawable) rows.get(0).findViewById(R.id.textViewStatusColor).getBackground()).getColor());
        assertEquals(colourOf("Seen"), ((ColorDrawable) rows.get(1).findViewById(R.id.textViewStatusColor).getBackground()).getColor());
        // 00:15 is shown in 12-hour form as "12:15 AM".
        assertEquals("12:15 AM", text(rows.get(1), R.id.textViewStartTimeValue));

        list.getAdapter().notifyDataSetChanged(); // rows bound again keep one Reschedule and one Cancel
        // Lays the list out again so the rows are bound a second time before a menu is opened.
        rows(list);
        assertEquals(2, rowMenu(rows(list).get(0), R.id.menu_reschedule).getMenu().size());
        // Reschedule from the row menu: an appointment that has started can't be moved.
        RescheduleSingleAppointmentActivity reschedule = next(home, RescheduleSingleAppointmentActivity.class);
        // The reschedule screen shows the date day-month-year, unlike the month-day-year form sent
        // to the backend.
        assertEquals(TODAY.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(reschedule, R.id.textViewStartDate));
        click(reschedule.findViewById(R.id.buttonSave));
        assertEquals(reschedule.getString(R.string.error_msg_valid_reschedule_star_time), dialogMessage());

        // Tapping the body of a row opens the detail screen. Only its intent is checked here.
        click(rows(list).get(1).findViewById(R.id.llt_RowContainer));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(AppointmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tells the detail screen which list it came from. Other tests show that this value
        // decides which buttons it offers.
        assertEquals("todayFragment", detail.getStringExtra("fromActivity"));
        assertEquals("Ben Okafor", ((AppointList) detail.getParcelableExtra("appointmentDetails")).getAppointmentPatientName());

        // The add action of the options menu opens the booking form, tagged with the same caller.
        shadowOf(home).clickMenuItem(R.id.addMenu);
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(AddAppointmentActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("todayFragment", add.getStringExtra("fromActivity"));
    }

    @Test
    public void cancelFromTheRowMenuAndTheDetailScreen() throws Exception {
        Fragment today = openTab(0, new Fragment_Todays_Appointment());
        Activity home = today.getActivity();
        // Two of the three purposes contain "Fever", so the search below leaves Asha and Cara.
        book(home, "Asha Rao", "Fever", TODAY.atStartOfDay());
        book(home, "Ben Okafor", "Checkup", TODAY.atTime(0, 15));
        book(home, "Cara Lee", "Fever follow-up", TODAY.atTime(0, 30));
        ((SwipeRefreshLayout.OnRefreshListener) today).onRefresh();
        RecyclerView list = today.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(list).size() == 3);

        search(home, "Fever");
        waitFor(() -> names(list).equals(Arrays.asList("Asha Rao Confirmed", "Cara Lee Confirmed")));
        // Cancelling from the row menu first asks for confirmation.
        rowMenu(rows(list).get(0), R.id.menu_cancel);
        assertEquals(home.getString(R.string.msg_want_to_cancel_appointment), dialogMessage());
        answerYes();
        // The search is still applied, so after the cancel only Cara's row is left.
        waitFor(() -> rows(list).size() == 1);
        assertEquals(home.getString(R.string.msg_appointment_cancelled), ShadowToast.getTextOfLatestToast());
        // Clearing the query brings back both remaining bookings, with Asha gone.
        search(home, "");
        waitFor(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList("Ben Okafor Confirmed", "Cara Lee Confirmed"), names(list));

        click(rows(list).get(0).findViewById(R.id.llt_RowContainer));
        AppointmentDetailActivity detail = next(home, AppointmentDetailActivity.class);
        click(detail.findViewById(R.id.buttonCancelAppointment));
        answerYes();
        // Confirming the cancel on the detail screen closes it. The list behind it then refreshes
        // without Ben.
        assertTrue(detail.isFinishing());
        waitFor(() -> rows(list).size() == 1);
        assertEquals(Arrays.asList("Cara Lee Confirmed"), names(list));
        // Cancelled bookings become free slots at their times, so 00:00 and 00:15 read as free.
        assertEquals(Arrays.asList("00:00 free", "00:15 free", "Cara Lee 00:30 Confirmed"), stored(home, TODAY, TODAY));
    }

    @Test
    public void diaryShowsTheMonthWithCountsAndADaysList() throws Exception {
        // Tab 1 is the diary.
        Fragment diary = openTab(1, new Fragment_Appointment_Diary());
        Activity home = diary.getActivity();
        View view = diary.getView();
        // The third and fifth of the current month, which may already be past. The diary still
        // lists them.
        LocalDate third = TODAY.withDayOfMonth(3), fifth = TODAY.withDayOfMonth(5);
        book(home, "Asha Rao", "Fever", third.atTime(9, 0));
        book(home, "Ben Okafor", "Checkup", third.atTime(9, 15));
        book(home, "Cara Lee", "Review", fifth.atTime(9, 0));
        setStatus(home, "Ben Okafor", third, "Late");
        // An empty month is shown first. Coming back at the previous-month click then reloads the
        // current month, bookings included.
        click(view.findViewById(R.id.imageViewNextMonth));
        TextView message = view.findViewById(R.id.textViewErrMessage);
        waitFor(() -> home.getString(R.string.text_record_not_found).equals(message.getText().toString()));
        assertEquals(View.VISIBLE, message.getVisibility());
        DateTimeFormatter header = DateTimeFormatter.ofPattern("MMM yyyy", Locale.US);
        // The header names the shown month, for example "Jan" and the year with the US pattern.
        assertEquals(TODAY.plusMonths(1).format(header), text(view, R.id.textViewHeaderCurrMonth));

        click(view.findViewById(R.id.imageViewPrevMonth));
        RecyclerView list = view.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list).size() == 3);
        assertEquals(TODAY.format(header), text(view, R.id.textViewHeaderCurrMonth));
        assertEquals(Arrays.asList("Asha Rao Confirmed", "Ben Okafor Late", "Cara Lee Confirmed"), names(list));
        assertEquals(colourOf("Late"), ((ColorDrawable) rows(list).get(1).findViewById(R.id.textViewStatusColor).getBackground()).getColor());
        String month = TODAY.format(DateTimeFormatter.ofPattern("MMM-yyyy", Locale.US));
        // Day cells are tagged "day-Mon-yyyy" with no leading zero. The marker beside a cell
        // counts its bookings: two on the 3rd and one on the 5th.
        assertEquals("2", text((View) view.findViewWithTag("3-" + month).getParent(), R.id.textViewEventMarker));
        assertEquals("1", text((View) view.findViewWithTag("5-" + month).getParent(), R.id.textViewEventMarker));
        // A day without bookings hides its marker rather than showing zero.
        assertEquals(View.GONE, ((View) view.findViewWithTag("4-" + month).getParent()).findViewById(R.id.textViewEventMarker).getVisibility());

        // Picking a day narrows the list to that day's two bookings.
        click(view.findViewWithTag("3-" + month));
        waitFor(() -> rows(list).size() == 2);
        // Upper-case "BEN" still matches, because the search ignores case.
        search(home, "BEN");
        waitFor(() -> rows(list).size() == 1);
        assertEquals(Arrays.asList("Ben Okafor Late"), names(list));

        shadowOf(home).clickMenuItem(R.id.addMenu);
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(AddAppointmentActivity.class.getName(), add.getComponent().getClassName());
        // A booking started from the diary lets the start time be chosen.
        assertTrue(add.getBooleanExtra("startTimeSelectable", false));
    }

    @Test
    public void updateStatusFromTheDetailScreen() throws Exception {
        Fragment today = openTab(0, new Fragment_Todays_Appointment());
        Activity home = today.getActivity();
        book(home, "Asha Rao", "Fever", TODAY.atStartOfDay());
        ((SwipeRefreshLayout.OnRefreshListener) today).onRefresh();
        RecyclerView list = today.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(list).size() == 1);
        click(rows(list).get(0).findViewById(R.id.llt_RowContainer));
        AppointmentDetailActivity detail = next(home, AppointmentDetailActivity.class);
        assertEquals("Asha Rao", text(detail, R.id.textViewName));
        assertEquals("Fever", text(detail, R.id.textViewPurpose));
        // The location is the one the booking was stored with.
        assertEquals("Room 1, Ground Floor", text(detail, R.id.textViewLocation));

        click(detail.findViewById(R.id.buttonUpdateStatus));
        // Update status is started for a result, so the detail screen must be handed the answer by
        // hand below.
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(UpdateAppointmentStatusActivity.class.getName(), request.getComponent().getClassName());
        UpdateAppointmentStatusActivity update = Robolectric.buildActivity(UpdateAppointmentStatusActivity.class, request).setup().get();
        Spinner status = update.findViewById(R.id.spinnerStatus);
        // The spinner opens on the appointment's current status.
        assertEquals("Confirmed", status.getSelectedItem().toString());
        // Position 3 holds "Seen", as the next assertion confirms.
        status.setSelection(3);
        assertEquals("Seen", status.getSelectedItem().toString());
        click(update.findViewById(R.id.buttonUpdateStatus));
        waitFor(update::isFinishing);
        assertEquals("Appointment status changed to Seen.", ShadowToast.getTextOfLatestToast());
        // Delivers the update screen's result code and intent to the detail screen as its activity
        // result. Seen then leaves only Reschedule, matching the Seen row of the button table
        // further down.
        shadowOf(detail).receiveResult(request, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertEquals(View.GONE, detail.findViewById(R.id.buttonUpdateStatus).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonRescheduleAppointment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.buttonCancelAppointment).getVisibility());
        // Today's list picks up the new status too.
        waitFor(() -> names(list).equals(Collections.singletonList("Asha Rao Seen")));
    }

    @Test
    public void diaryListsFreeSlotsToRescheduleToAndToBook() throws Exception {
        Fragment diary = openTab(1, new Fragment_Appointment_Diary());
        Activity home = diary.getActivity();
        // Asha's booking at 10:00 is the one moved later to the free slot at 11:00.
        book(home, "Asha Rao", "Fever", TOMORROW.atTime(10, 0));
        // Adds one free 15-minute slot at 11:00 tomorrow in a different room. The room is how the
        // check at 376 shows that it was this slot that was chosen.
        callOk(home, "AddFreeSlots", new JSONObject().put("DoctorRecordId", "DOC-3001").put("Location", "Room 2, First Floor")
                .put("AppointmentStart", TOMORROW.atTime(11, 0).format(AM_PM)).put("AppointmentEnd", TOMORROW.atTime(11, 15).format(AM_PM)));
        View view = diary.getView();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        click(view.findViewById(R.id.imageViewPrevMonth)); // and back, to load the month holding the booking
        click(view.findViewById(R.id.imageViewNextMonth));
        // The extra step forward is needed only when tomorrow falls in the next month.
        if (TOMORROW.getMonth() != TODAY.getMonth()) click(view.findViewById(R.id.imageViewNextMonth));
        waitFor(() -> rows(list).size() == 2);
        // The free slot lists after the booking, with an empty name.
        assertEquals(Arrays.asList("Asha Rao Confirmed", " free"), names(list));
        assertEquals(colourOf("free"), ((ColorDrawable) rows(list).get(1).findViewById(R.id.textViewStatusColor).getBackground()).getColor());
        String month = TOMORROW.format(DateTimeFormatter.ofPattern("MMM-yyyy", Locale.US));
        // The day marker counts only the booking, not the free slot.
        assertEquals("1", text((View) view.findViewWithTag(TOMORROW.getDayOfMonth() + "-" + month).getParent(), R.id.textViewEventMarker));

        click(rows(list).get(0).findViewById(R.id.llt_RowContainer));
        AppointmentDetailActivity detail = next(home, AppointmentDetailActivity.class);
        click(detail.findViewById(R.id.buttonRescheduleAppointment));
        // Reschedule on the detail screen closes it, and the home screen starts the reschedule
        // form.
        assertTrue(detail.isFinishing());
        RescheduleSingleAppointmentActivity reschedule = next(home, RescheduleSingleAppointmentActivity.class);
        assertEquals("10:00 AM", text(reschedule, R.id.textViewStartTime));
        click(reschedule.findViewById(R.id.buttonSave));
        // Saving without a new time is refused with a dialog.
        assertEquals(reschedule.getString(R.string.error_msg_valid_reschedule_time), dialogMessage());

        // Tapping the new date opens the slot list for a result.
        click(reschedule.findViewById(R.id.textViewRescheduleDate));
        Intent request = shadowOf(reschedule).getNextStartedActivityForResult().intent;
        assertEquals(ViewAllSlotsActivity.class.getName(), request.getComponent().getClassName());
        ViewAllSlotsActivity slots = Robolectric.buildActivity(ViewAllSlotsActivity.class, request).setup().get();
        RecyclerView grid = slots.findViewById(R.id.recyclerView);
        // Rows without a free-time view, such as headers, are skipped. Only the slot whose time
        // contains "11:00" matches.
        Predicate<View> eleven = v -> v.findViewById(R.id.textViewFreeTime) != null
                && text(v, R.id.textViewFreeTime).contains("11:00");
        waitFor(() -> rows(grid).stream().anyMatch(eleven));
        click(rows(grid).stream().filter(eleven).findFirst().get());
        // Choosing a slot closes the slot list, whose result is then handed back.
        assertTrue(slots.isFinishing());
        shadowOf(reschedule).receiveResult(request, shadowOf(slots).getResultCode(), shadowOf(slots).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Upper-casing lets "11:00 am" and "11:00 AM" both pass.
        assertEquals("11:00 AM", text(reschedule, R.id.textViewRescheduleTime).toUpperCase());
        // The room comes from the chosen slot, not from the original booking.
        assertEquals("Room 2, First Floor", text(reschedule, R.id.textViewClinicLocation));

        ((EditText) reschedule.findViewById(R.id.editTextComment)).setText("Doctor away at ten");
        click(reschedule.findViewById(R.id.buttonSave));
        waitFor(reschedule::isFinishing);
        assertEquals(home.getString(R.string.msg_appointment_rescheduled), ShadowToast.getTextOfLatestToast());
        waitFor(() -> names(list).equals(Arrays.asList(" free", "Asha Rao Confirmed")));
        // The old 10:00 time is now a free slot, and Asha sits at 11:00.
        assertEquals(Arrays.asList("10:00 free", "Asha Rao 11:00 Confirmed"), stored(home, TOMORROW, TOMORROW));

        // The freed 10:00 slot's Book action opens the booking form on that slot.
        assertEquals(View.VISIBLE, rows(list).get(0).findViewById(R.id.textViewBook).getVisibility());
        // The Book action on the freed slot opens the booking form on that slot.
        click(rows(list).get(0).findViewById(R.id.textViewBook));
        AddAppointmentActivity book = next(home, AddAppointmentActivity.class);
        // The form takes date, start and end from the slot, so the end is 15 minutes after the
        // start.
        assertEquals(TOMORROW.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " 10:00 AM 10:15 AM", text(book, R.id.textViewStartDate)
                + " " + text(book, R.id.textViewStartTime) + " " + text(book, R.id.textViewEndTime));
        newName(book, "Ben Okafor");
        ((EditText) book.findViewById(R.id.editTextAge)).setText("40");
        ((Spinner) book.findViewById(R.id.spinnerGender)).setSelection(1);
        ((EditText) book.findViewById(R.id.editTextMobile)).setText("9833333333");
        click(book.findViewById(R.id.buttonSave));
        waitFor(book::isFinishing);
        // Ben now fills the 10:00 slot in both the list and the stored data.
        waitFor(() -> names(list).equals(Arrays.asList("Ben Okafor Confirmed", "Asha Rao Confirmed")));
        assertEquals(Arrays.asList("Ben Okafor 10:00 Confirmed", "Asha Rao 11:00 Confirmed"), stored(home, TOMORROW, TOMORROW));
    }

    /** Sets the date and time on the calendar the screen just opened and hands its answer back. */
    static void pickStart(Activity screen, LocalDateTime start) {
        // The screen must have just started the calendar for a result. The class check fails
        // otherwise.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CalenderActivity.class.getName(), request.getComponent().getClassName());
        // DatePicker months run from 0, so the month value is lowered by one. For example, month 3
        // is passed as 2.
        Activity calendar = Robolectric.buildActivity(CalenderActivity.class, request).setup().get();
        ((DatePicker) calendar.findViewById(R.id.datePicker)).updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        ((TimePicker) calendar.findViewById(R.id.timePicker)).setCurrentHour(start.getHour());
        ((TimePicker) calendar.findViewById(R.id.timePicker)).setCurrentMinute(start.getMinute());
        // OK closes the calendar with its result, which is then delivered to the opening screen as
        // its activity result.
        click(calendar.findViewById(R.id.buttonOk));
        shadowOf(screen).receiveResult(request, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rescheduleManyFromTheSchedulerMenu() throws Exception {
        // Tab 2 is the scheduler.
        Fragment scheduler = openTab(2, new Fragment_Appointment_Schedule());
        Activity home = scheduler.getActivity();
        book(home, "Asha Rao", "Fever", TOMORROW.atTime(9, 0));
        book(home, "Ben Okafor", "Checkup", TOMORROW.atTime(10, 0));
        book(home, "Cara Lee", "Review", TOMORROW.atTime(10, 15));
        // The fragment's own options menu is inflated into a standalone menu to check the item's
        // title.
        RoboMenu menu = new RoboMenu(home);
        scheduler.onCreateOptionsMenu(menu, home.getMenuInflater());
        assertEquals(home.getString(R.string.menu_reschedule), menu.findItem(R.id.menu_reschedule).getTitle().toString());
        // The real click goes through the activity's menu, which reaches the fragment's handler.
        shadowOf(home).clickMenuItem(R.id.menu_reschedule);
        RescheduleBulkAppointmentsActivity bulk = next(home, RescheduleBulkAppointmentsActivity.class);

        // The form checks its fields in order: start time, then a start that is not in the past,
        // then the number of slots.
        click(bulk.findViewById(R.id.buttonSave));
        assertEquals(bulk.getString(R.string.error_msg_enter_start_time), dialogMessage());
        click(bulk.findViewById(R.id.textViewStartDate));
        // A start yesterday at 09:30 is refused as an invalid reschedule start.
        pickStart(bulk, TODAY.minusDays(1).atTime(9, 30));
        click(bulk.findViewById(R.id.buttonSave));
        assertEquals(bulk.getString(R.string.error_msg_valid_reschedule_star_time), dialogMessage());
        click(bulk.findViewById(R.id.textViewStartTime));
        // The start tomorrow at 09:30 is accepted, so the next complaint is the missing slot
        // count.
        pickStart(bulk, TOMORROW.atTime(9, 30));
        click(bulk.findViewById(R.id.buttonSave));
        assertEquals(bulk.getString(R.string.error_reschedule_select_no_of_slot), dialogMessage());

        ((Spinner) bulk.findViewById(R.id.spinnerNoOfSlots)).setSelection(2);
        // Trace: Asha at 09:00 is before 09:30 and stays. Ben moves from 10:00 to 10:30 and Cara
        // from 10:15 to 10:45.
        click(bulk.findViewById(R.id.buttonSave));
        waitFor(bulk::isFinishing);
        assertEquals(home.getString(R.string.msg_appointment_rescheduled), ShadowToast.getTextOfLatestToast());
        // The two appointments from 09:30 move two slots (2 x 15 min) later; their old times become free.
        assertEquals(Arrays.asList("Asha Rao 09:00 Confirmed", "10:00 free", "10:15 free", "Ben Okafor 10:30 Confirmed",
                "Cara Lee 10:45 Confirmed"), stored(home, TOMORROW, TOMORROW));
    }

    @Test
    public void detailOffersOnlyTheActionsTheStatusAllows() {
        // status, then whether Update status, Reschedule and Cancel show for an appointment of today
        String[][] table = {{"Arrived", "yes", "yes", "no"}, {"Being Seen", "yes", "no", "no"}, {"Confirmed", "yes", "yes", "yes"},
                {"Seen", "no", "yes", "no"}, {"Did Not Attend", "no", "yes", "no"}, {"Late", "yes", "yes", "yes"}};
        // Same order as the yes/no columns of the table.
        int[] buttons = {R.id.buttonUpdateStatus, R.id.buttonRescheduleAppointment, R.id.buttonCancelAppointment};
        for (String[] row : table) {
            Activity detail = detail(row[0], TODAY, "todayFragment");
            for (int i = 0; i < 3; i++) {
                // The message names the status and the column index, so a failure shows which case
                // broke.
                assertEquals(row[0] + " " + i, row[i + 1].equals("yes") ? View.VISIBLE : View.GONE,
                        detail.findViewById(buttons[i]).getVisibility());
            }
            // The vitals button stays hidden for every status in the table.
            assertEquals(View.GONE, detail.findViewById(R.id.buttonSetVitals).getVisibility());
        }
        // A past day, or the records list as caller, offers nothing.
        for (Activity detail : new Activity[]{detail("Confirmed", TODAY.minusDays(1), "diaryFragment"),
                detail("Confirmed", TODAY, "recordAppointmentListActivity")}) {
            // Each of these two detail screens hides all three action buttons.
            for (int id : buttons) {
                assertEquals(View.GONE, detail.findViewById(id).getVisibility());
            }
        }
    }

    @Test
    public void detailFromAnUnknownCallerClosesOnRescheduleOrCancel() {
        // Both a missing caller and the scheduler as caller lead to the detail screen simply
        // closing.
        for (String from : new String[]{null, "scheduleFragment"}) {
            Activity detail = detail("Confirmed", TODAY, from);
            click(detail.findViewById(R.id.buttonRescheduleAppointment));
            assertTrue(from + " reschedule", detail.isFinishing());
            // A fresh screen is needed because the previous one has already finished.
            detail = detail("Confirmed", TODAY, from);
            click(detail.findViewById(R.id.buttonCancelAppointment));
            answerYes();
            assertTrue(from + " cancel", detail.isFinishing());
        }
    }

    @Test
    public void statusChangeAnsweredWhileTheScreenIsPausedIsStillHandedBack() throws Exception {
        // Only the sign-in's effect is needed here. A plain activity serves as the context for the
        // backend calls.
        signIn();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        book(home, "Asha Rao", "Fever", TOMORROW.atTime(9, 0));
        // The first Confirmed appointment tomorrow is Asha's, the only one booked in this test.
        String id = new JSONObject(callOk(home, "GetAppointmentsByType", new JSONObject().put("DoctorID", "DOC-3001")
                .put("AppointmentType", "Confirmed").put("StartDate", TOMORROW.format(MDY)).put("EndDate", TOMORROW.format(MDY))))
                .getJSONArray("AppointList").getJSONObject(0).getString("AppointmentId");
        // The controller is kept so the screen's lifecycle can be driven while the answer is
        // pending.
        ActivityController<UpdateAppointmentStatusActivity> updating = Robolectric.buildActivity(
                UpdateAppointmentStatusActivity.class, new Intent(home, UpdateAppointmentStatusActivity.class)
                        .putExtra("appointmentId", id).putExtra("appointmentStatus", "Confirmed")).setup();
        UpdateAppointmentStatusActivity update = updating.get();
        ((Spinner) update.findViewById(R.id.spinnerStatus)).setSelection(3);
        // The click is made without idling, so the work it queued has not run when
        // answerWhilePaused is given the controller and the finish condition.
        update.findViewById(R.id.buttonUpdateStatus).performClick();
        answerWhilePaused(updating, update::isFinishing);
        // The result carries the chosen status under "status".
        assertEquals("Seen", shadowOf(update).getResultIntent().getStringExtra("status"));
    }

    /**
     * Builds an appointment without the backend, with a fixed id and a 09:00 to 09:15 slot on the
     * given day.
     */
    static AppointList appointment(String name, String status, String purpose, LocalDate day) {
        AppointList a = new AppointList();
        a.setAppointmentId("5001");
        a.setAppointmentPatientName(name);
        a.setNameAddress(name);
        a.setAppointmentStatus(status);
        a.setAppointmentPurpose(purpose);
        // LocalDate prints as "yyyy-MM-dd", so the start takes the same "…T09:00:00" shape the
        // backend returns.
        a.setAppointmentStart(day + "T09:00:00");
        a.setAppointmentEnd(day + "T09:15:00");
        return a;
    }

    static Activity detail(String status, LocalDate day, String from) {
        // The position is passed as the string "0", not as an int.
        Intent intent = new Intent().putExtra("fromActivity", from).putExtra("adaptorPosition", "0")
                .putExtra("appointmentDetails", appointment("Asha Rao", status, "Fever", day));
        return Robolectric.buildActivity(AppointmentDetailActivity.class, intent).setup().get();
    }

    @Test
    public void searchMatchesNameStatusOrPurposeWhateverTheCase() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<AppointList> all = new ArrayList<>(Arrays.asList(appointment("Asha Rao", "Confirmed", "Fever", TODAY),
                appointment("Ben Okafor", "Being Seen", "Checkup", TODAY), appointment("Cara Lee", "Seen", "fever follow-up", TODAY)));
        // Each case pairs a query with the comma-joined names expected. "fever" matches purposes
        // in either case, "Seen" also matches "Being Seen", and an empty query keeps everyone.
        String[][] cases = {{"ASHA", "Asha Rao"}, {"fever", "Asha Rao,Cara Lee"}, {"Seen", "Ben Okafor,Cara Lee"},
                {"zzz", ""}, {"", "Asha Rao,Ben Okafor,Cara Lee"}};
        // Both adapters get the same list, so each has to give the same answer to every query.
        TodaysAppointmentSearchAdapter today = new TodaysAppointmentSearchAdapter(screen, all);
        DiaryAppointmentSearchAdapter diary = new DiaryAppointmentSearchAdapter(screen, all);
        for (String[] c : cases) {
            assertEquals("today " + c[0], c[1], filter(today.getFilter(), c[0], () -> today.mFilteredList));
            assertEquals("diary " + c[0], c[1], filter(diary.getFilter(), c[0], () -> diary.mFilteredList));
        }
    }

    static String filter(Filter filter, String query, Supplier<List<AppointList>> shown) {
        // Filtering finishes through a listener, so a one-element array is used as a flag the
        // lambda can set.
        boolean[] done = {false};
        // The filter works off the main thread and calls the listener once its results have been
        // published on the main thread.
        filter.filter(query, count -> done[0] = true);
        waitFor(() -> done[0]);
        List<String> names = new ArrayList<>();
        // The supplier reads the adapter's filtered list only after filtering has finished. An
        // empty result gives "".
        for (AppointList a : shown.get()) names.add(a.getAppointmentPatientName());
        return String.join(",", names);
    }

    @Test
    public void tabsRebuiltOnTheirFragmentsKeepTheShownTitleAndHandleABroadcastOnce() {
        Fragment diary = openTab(1, new Fragment_Appointment_Diary());
        AppCompatActivity home = (AppCompatActivity) diary.getActivity();
        ViewPager pager = home.findViewById(R.id.viewPager);
        Fragment today = ((HomePagerAdapter) pager.getAdapter()).getFragment(0);
        // Each tab is detached and attached again, so its view is rebuilt on the same fragment
        // instance.
        for (Fragment tab : new Fragment[]{today, diary}) { // as a pager that detaches and attaches its pages
            home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            home.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The diary is the shown tab, so the title must stay the diary's after the rebuild.
        assertEquals(home.getString(R.string.title_appointment_diary), home.getSupportActionBar().getTitle());

        pager.setCurrentItem(0);
        // Switching away and back runs each tab's show and hide handling once more.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Count taken before the broadcast, so exactly one new toast shows that a single receiver
        // handled it.
        int toasts = ShadowToast.shownToastCount();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("diaryAppointmentAdded"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void vitalsScreenShowsWhoseAppointmentItIs() {
        AppointList a = appointment("Asha Rao", "Confirmed", "Fever", TODAY);
        Intent intent = new Intent().putExtra("fromActivity", "todayFragment").putExtra("adaptorPosition", "0")
                .putExtra("appointmentDetails", a).putExtra("AppointmentId", "5001").putExtra("AppointmentIdDEM", "DEM5001")
                .putExtra("DoctorRecordId", "").putExtra("AppointmentStart", "").putExtra("AppointmentEnd", "");
        VitalsActivity vitals = Robolectric.buildActivity(VitalsActivity.class, intent).setup().get();
        // The name shown comes from the appointment passed in the intent.
        assertEquals("Asha Rao", text(vitals, R.id.textViewName));
        assertEquals(vitals.getString(R.string.title_vitals), vitals.getSupportActionBar().getTitle());
    }
}
