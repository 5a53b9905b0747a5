/*
 * Drives the records list and analytics screens under Robolectric after a sign-in before each
 * test. Each test first books appointments through the AddAppointment API with book, then builds a
 * screen, waits for its data and reads what it shows. List rows come out through rows, and chart
 * values go through the charts' own formatters. filter goes through the date menu and
 * DateRangeActivity the way a user would. All dates are counted back from today, so the assertions
 * hold on any day the tests run.
 */
package com.dalmeza.appointment.records;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dalmeza.appointment.AppTestBase;
import com.dalmeza.appointment.R;
import com.dalmeza.appointment.activity.AnalyticsActivity;
import com.dalmeza.appointment.activity.AppointmentDetailActivity;
import com.dalmeza.appointment.activity.RecordAppointmentsListActivity;
import com.dalmeza.appointment.adapter.RecordsAppointmentAdapter;
import com.dalmeza.appointment.common.PublicVars;
import com.dalmeza.appointment.utils.DateRangeActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/** Past records (job 17) and analytics (job 18) against the backend replacement. */
public class RecordsAndAnalyticsTest extends AppTestBase {
    /**
     * Request format for AppointmentStart and AppointmentEnd: month first and a 24-hour clock, so
     * a 2 PM start is sent with hour 14.
     */
    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm:ss", Locale.US);
    /**
     * Day-first format, used both for birth dates sent to the backend and for the day-pie slice
     * labels the analytics tests expect.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    /**
     * JUnit makes a new instance for each test, so each test reads the date once and hangs all its
     * bookings and expected labels off it.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void signInFirst() {
        // Runs before each test, ahead of any booking or screen the test builds.
        signIn();
    }

    /** Books a 15-minute appointment in the replacement with the signed-in session; age in years on that day, or -1. */
    private void book(LocalDateTime start, String name, String gender, int age) throws Exception {
        JsonObject p = new JsonObject();
        // Doctor, purpose and location are fixed; only time, name, gender and age vary between
        // bookings.
        p.addProperty("DoctorRecordId", "DOC-3001");
        p.addProperty("AppointmentPatientName", name);
        p.addProperty("AppointmentPurpose", "Check-up");
        p.addProperty("Location", "Room 1, Ground Floor");
        p.addProperty("AppointmentStart", start.format(SENT));
        // Every appointment lasts 15 minutes, which is why rows read like 02:00 PM-02:15 PM.
        p.addProperty("AppointmentEnd", start.plusMinutes(15).format(SENT));
        p.addProperty("PatientGender", gender);
        // The birth date is one month before the age-th birthday, so the patient is exactly that
        // age on the booking day: age 40 gives a birth date 40 years and one month earlier, still
        // 40. A negative age sends an empty birth date, which puts the patient in no age band.
        p.addProperty("PatientDOB", age < 0 ? "" : start.toLocalDate().minusYears(age).minusMonths(1).format(DAY));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/apidocmob/api/Appointment/AddAppointment").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Basic credentials are the API user, the API password and the session token joined by
        // colons, then Base64-encoded.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString(("YOUR_API_USER:YOUR_API_PASSWORD:" + PublicVars.authToken).getBytes(UTF_8)));
        c.getOutputStream().write(p.toString().getBytes(UTF_8));
        String answer = new String(c.getInputStream().readAllBytes(), UTF_8);
        // The whole response is the assertion message, so a refused booking shows what the backend
        // answered.
        assertTrue(answer, answer.contains("\"success\":1"));
    }

    private static String message(Activity screen) {
        // Text of the screen's error message view; it is empty while data is shown.
        return ((TextView) screen.findViewById(R.id.textViewErrMessage)).getText().toString();
    }

    /** Waits for the records list, then gives the shown rows as "name|status|date|start-end". */
    private static List<String> rows(Activity records) {
        RecyclerView list = records.findViewById(R.id.recyclerView);
        // Loading is asynchronous. The wait ends once rows arrive or a message appears, so an
        // empty result doesn't hang the test.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || !message(records).isEmpty());
        // Measuring and laying out at 1080x1920 makes the RecyclerView create and bind view
        // holders; without it findViewHolderForAdapterPosition has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each row becomes one string, so a whole list is compared with a single assertEquals.
            shown.add(text(row, R.id.textViewNameValue) + "|" + text(row, R.id.textViewStatusValue) + "|" + text(row, R.id.textViewDateValue)
                    + "|" + text(row, R.id.textViewStartTimeValue) + "-" + text(row, R.id.textViewEndTimeValue));
        }
        return shown;
    }

    /** Taps the date menu item in the action bar, picks from..to in DateRangeActivity and hands its answer back. */
    private static void filter(Activity screen, LocalDate from, LocalDate to) {
        // Idle first so the options menu is built and its date item is in the decor view before
        // the click.
        shadowOf(Looper.getMainLooper()).idle();
        screen.getWindow().getDecorView().findViewById(R.id.menu_date).performClick();
        Intent pick = shadowOf(screen).peekNextStartedActivityForResult().intent;
        // The request must carry DateRangeActivity.aByteOnlyPastDateAllowed as its validation
        // byte.
        assertEquals(DateRangeActivity.aByteOnlyPastDateAllowed, pick.getByteExtra("validation", (byte) 0));
        // The picker is built from the very intent the screen started, so it sees the same extras.
        Activity picker = Robolectric.buildActivity(DateRangeActivity.class, pick).setup().get();
        ((DatePicker) picker.findViewById(R.id.datePickerStartDate)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        ((DatePicker) picker.findViewById(R.id.datePickerEndDate)).updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        // DatePicker months run 0 to 11, hence the minus one above; OK then sets the picker's
        // result code and data.
        picker.findViewById(R.id.buttonOk).performClick();
        // The picker's result is handed to the screen by hand through receiveResult; the idle lets
        // the reload it starts run.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The slices of a pie as "label=value". */
    private static List<String> slices(PieChart pie) {
        List<String> shown = new ArrayList<>();
        for (PieEntry e : pie.getData().getDataSet().getValues()) {
            // Values go through the pie data's own formatter, so the test sees the text the chart
            // draws.
            shown.add(e.getLabel() + "=" + pie.getData().getValueFormatter().getFormattedValue(e.getValue(), e, 0, null));
        }
        return shown;
    }

    @Test
    public void recordsListLastWeekAndRowOpensReadOnlyDetail() throws Exception {
        // Booked three and two days ago, both inside the default window that the last test pins
        // down.
        book(today.minusDays(3).atTime(9, 30), "Omar Haddad", "Male", 40);
        book(today.minusDays(2).atTime(14, 0), "Maya Lin", "Female", 25);
        Activity records = Robolectric.buildActivity(RecordAppointmentsListActivity.class).setup().get();

        String day2 = today.minusDays(2).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
        String day3 = today.minusDays(3).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
        // Newest first: the appointment two days ago leads. Times are on a 12-hour clock with
        // AM/PM, and each ends 15 minutes after its start.
        assertEquals(List.of("Maya Lin|Confirmed|" + day2 + "|02:00 PM-02:15 PM", "Omar Haddad|Confirmed|" + day3 + "|09:30 AM-09:45 AM"), rows(records));

        RecyclerView list = records.findViewById(R.id.recyclerView);
        // Position 1 is the older row, Omar Haddad's appointment.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(records).getNextStartedActivity();
        assertEquals(AppointmentDetailActivity.class.getName(), open.getComponent().getClassName());
        // Built from the started intent, to check that the detail shows the tapped appointment.
        Activity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, open).setup().get();
        assertEquals("Omar Haddad", text(detail.getWindow().getDecorView(), R.id.textViewName));
        // Opened from past records, the detail is read-only: all four action buttons are gone.
        for (int id : new int[]{R.id.buttonUpdateStatus, R.id.buttonRescheduleAppointment, R.id.buttonCancelAppointment, R.id.buttonSetVitals}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
    }

    @Test
    public void recordsEmptyMessageThenPullToRefresh() throws Exception {
        Activity records = Robolectric.buildActivity(RecordAppointmentsListActivity.class).setup().get();
        // Nothing is booked yet, so rows returns once the message appears, with an empty list.
        assertEquals(List.of(), rows(records));
        assertEquals(records.getString(R.string.text_record_not_found), message(records));

        // The booking API takes an empty gender and no birth date.
        book(today.minusDays(1).atTime(16, 0), "Late Booking", "", -1);
        ((SwipeRefreshLayout.OnRefreshListener) records).onRefresh();
        // onRefresh is called on the activity directly, as a pull would; the message clears when
        // the new data arrives.
        waitFor(() -> message(records).isEmpty());
        assertEquals(1, rows(records).size());
        assertEquals(View.VISIBLE, records.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void recordsRefreshedTwiceInARowShowEachRowOnce() throws Exception {
        book(today.minusDays(2).atTime(11, 0), "Recent Visit", "Male", 50);
        Activity records = Robolectric.buildActivity(RecordAppointmentsListActivity.class).setup().get();
        assertEquals(1, rows(records).size());

        ((SwipeRefreshLayout.OnRefreshListener) records).onRefresh();
        ((SwipeRefreshLayout.OnRefreshListener) records).onRefresh();
        RecyclerView list = records.findViewById(R.id.recyclerView);
        // The list gets a new adapter on each load, so a different adapter object means at least
        // one refresh answer has been applied.
        RecyclerView.Adapter<?> before = list.getAdapter();
        waitFor(() -> list.getAdapter() != before);
        // a later call makes sure both answers are in before the list is read
        call(records, "SearchPatient", new JSONObject().put("ClinicId", "CLN-1001").put("SearchTerm", "Recent"));
        shadowOf(Looper.getMainLooper()).idle();
        // Two overlapping refreshes still show the single booking once, not twice.
        assertEquals(1, rows(records).size());
    }

    @Test
    public void recordsDateFilterLoadsThePickedDays() throws Exception {
        // Twenty days back lies outside the default window, so only Recent Visit shows at first.
        book(today.minusDays(20).atTime(11, 0), "Old Visit", "Male", 50);
        book(today.minusDays(2).atTime(11, 0), "Recent Visit", "Male", 50);
        Activity records = Robolectric.buildActivity(RecordAppointmentsListActivity.class).setup().get();
        assertTrue(rows(records).get(0).startsWith("Recent Visit|"));

        filter(records, today.minusDays(21), today.minusDays(20));
        RecyclerView list = records.findViewById(R.id.recyclerView);
        // Waits on the adapter's data rather than on rows, because the old list is already on
        // screen and rows would return at once.
        waitFor(() -> ((RecordsAppointmentAdapter) list.getAdapter()).appointListArrayList.get(0).getAppointmentPatientName().equals("Old Visit"));
        assertEquals(1, rows(records).size());
    }

    @Test
    public void analyticsChartsTheLastWeek() throws Exception {
        // Ages 10, 30, 30 and 85, plus one patient without a birth date; genders are Female twice,
        // empty twice and Other once.
        book(today.minusDays(4).atTime(9, 0), "Ana", "Female", 10);
        book(today.minusDays(4).atTime(10, 0), "Bea", "Female", 30);
        book(today.minusDays(2).atTime(9, 0), "Cy", "", 30);
        book(today.minusDays(2).atTime(9, 30), "Dov", "", 85);
        book(today.minusDays(2).atTime(10, 0), "Eli", "Other", -1);
        Activity analytics = Robolectric.buildActivity(AnalyticsActivity.class).setup().get();
        BarChart bars = analytics.findViewById(R.id.barChartAgeBand);
        // The bar chart gets data once the analytics answer is in; the pies are read after this
        // same wait.
        waitFor(() -> bars.getData() != null);

        // Age bands: bars at x = 1..5 named by the x-axis formatter; the patient without a birth date is in no band.
        List<String> shown = new ArrayList<>();
        for (BarEntry e : bars.getData().getDataSets().get(0).getValues()) {
            // Each bar's x goes through the axis formatter and its y through the bar data
            // formatter, as the chart draws them.
            shown.add(bars.getXAxis().getValueFormatter().getFormattedValue(e.getX(), bars.getXAxis()) + "="
                    + bars.getData().getValueFormatter().getFormattedValue(e.getY(), e, 0, null));
        }
        // 10 falls in 0-20, both 30s in 20-40 and 85 in 80-100. Bands with no patients still get a
        // bar with 0, so all five appear.
        assertEquals(List.of("0-20=1", "20-40=2", "40-60=0", "60-80=0", "80-100=1"), shown);
        assertEquals("Patients", bars.getData().getDataSets().get(0).getLabel());
        assertEquals("Age Bands", bars.getDescription().getText());

        PieChart days = analytics.findViewById(R.id.pieChartAppointment);
        // One slice per day with bookings, oldest first and labelled day-first: two bookings on
        // the first day, three on the second.
        assertEquals(List.of(today.minusDays(4).format(DAY) + "=2", today.minusDays(2).format(DAY) + "=3"), slices(days));
        assertFalse(days.getLegend().isEnabled());

        // No male patient: the legend still names Male, without a colour, and the colours follow the slices.
        PieChart genders = analytics.findViewById(R.id.pieChartPatientDemographic);
        // Both the empty gender and Other count as Unspecified, so three; Male has no patients and
        // gets no slice.
        assertEquals(List.of("Female=2", "Unspecified=3"), slices(genders));
        List<String> legend = new ArrayList<>();
        for (LegendEntry e : genders.getLegend().getEntries()) {
            legend.add(e.label + ":" + Integer.toHexString(e.formColor));
        }
        // Colours are compared as hex text, so a mismatch prints readable values.
        assertEquals(List.of("Male:0", "Female:" + Integer.toHexString(AnalyticsActivity.DEMOGRAPHIC_COLORS[0]),
                "Unspecified:" + Integer.toHexString(AnalyticsActivity.DEMOGRAPHIC_COLORS[1])), legend);
        // The second slice, Unspecified, uses DEMOGRAPHIC_COLORS[1], the same colour as its legend
        // entry.
        assertEquals(AnalyticsActivity.DEMOGRAPHIC_COLORS[1], (int) genders.getData().getDataSet().getColors().get(1));
    }

    @Test
    public void analyticsEmptyMessageThenDateFilterMenu() throws Exception {
        // Thirty days back is outside the default window, so the screen has nothing to chart.
        book(today.minusDays(30).atTime(9, 0), "Old Visit", "Male", 45);
        Activity analytics = Robolectric.buildActivity(AnalyticsActivity.class).setup().get();
        waitFor(() -> !message(analytics).isEmpty());
        assertEquals(analytics.getString(R.string.text_record_not_found), message(analytics));
        // With no data the charts' scroll view is hidden and only the message shows.
        assertEquals(View.GONE, analytics.findViewById(R.id.nestedScrollViewAnalytics).getVisibility());

        // Filtering to the booking's day loads it; the gender pie then holds the one male patient,
        // and the charts show again.
        filter(analytics, today.minusDays(31), today.minusDays(30));
        PieChart genders = analytics.findViewById(R.id.pieChartPatientDemographic);
        waitFor(() -> genders.getData() != null);
        assertEquals(List.of("Male=1"), slices(genders));
        assertEquals(View.VISIBLE, analytics.findViewById(R.id.nestedScrollViewAnalytics).getVisibility());
    }

    @Test
    public void defaultWindowIsTheSevenDaysEndingYesterday() throws Exception {
        // Bookings sit on both sides of each edge. 23:45 eight days back and midnight today fall
        // outside, while midnight seven days back and 23:45 yesterday fall inside. So the window
        // is the seven whole days ending with yesterday.
        book(today.minusDays(8).atTime(23, 45), "Too Old", "Male", 40);
        book(today.minusDays(7).atStartOfDay(), "First Day", "Male", 40);
        book(today.minusDays(1).atTime(23, 45), "Last Day", "Male", 40);
        book(today.atStartOfDay(), "Today", "Male", 40);

        Activity records = Robolectric.buildActivity(RecordAppointmentsListActivity.class).setup().get();
        List<String> names = new ArrayList<>();
        for (String row : rows(records)) {
            // The name is the text before the first separator of each row.
            names.add(row.substring(0, row.indexOf('|')));
        }
        // The list shows the two in-window bookings, newest first.
        assertEquals(List.of("Last Day", "First Day"), names);

        Activity analytics = Robolectric.buildActivity(AnalyticsActivity.class).setup().get();
        PieChart days = analytics.findViewById(R.id.pieChartAppointment);
        waitFor(() -> days.getData() != null);
        // The same two days, oldest first, on the analytics day pie, so both screens use the same
        // window.
        assertEquals(List.of(today.minusDays(7).format(DAY) + "=1", today.minusDays(1).format(DAY) + "=1"), slices(days));
    }
}
