/*
 * Robolectric tests that drive the booking, patient search, patient profile and clinic location
 * screens and then check what the server holds. Each flow builds a screen and takes the intent it
 * started for result from its shadow. It then builds the started screen from that intent, acts on
 * it, and hands the result back with receiveResult, so the caller reacts as it would on a device.
 * Free slots, patients and rival bookings are arranged with direct calls made through an activity
 * from apiContext, and outcomes are read back the same way. The private helpers at the end lay out
 * lists so rows exist, pick slots and birth dates through the screens they open, and tap Save to
 * read the alert it raises.
 */
package com.dalmeza.appointment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmeza.appointment.AppTestBase;
import com.dalmeza.appointment.R;
import com.dalmeza.appointment.model.SearchPatientModel;
import com.dalmeza.appointment.utils.DateRangeActivity;
import com.dalmeza.appointment.utils.PersistanceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Booking an appointment, finding, registering and updating patients, picking a clinic location. */
public class BookingAndPatientTest extends AppTestBase {
    /**
     * Day-month-year is the form the screens show dates in. Requests sent to the server build
     * their own month-day-year strings instead, as addFreeSlots and appointments do.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * An instance field, so it is computed when JUnit creates the test object, once per test
     * method; every slot and expected date in that test falls on the day after the run.
     */
    private final LocalDate tomorrow = LocalDate.now().plusDays(1);

    // ------------------------------------------------------------------ jobs

    @Test
    public void bookingFromTodayPicksASlotRegistersTheTypedNameAndBooks() throws Exception {
        // Signing in comes first in every test, before any screen is opened.
        signIn();
        // An opened location list screen serves only as the Activity that the server calls below
        // run through.
        Activity context = apiContext();
        // One hour of free slots tomorrow, given to the server in its own time form with seconds.
        addFreeSlots(context, "10:00:00 AM", "11:00:00 AM");
        // Collects the actions broadcast locally under todayAppointmentAdded, so the test can
        // count how often a booking opened from todayFragment announces itself.
        final List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("todayAppointmentAdded"));

        // Opening the booking screen starts the slot picker for result at once; pickSlot consumes
        // that pending intent.
        AddAppointmentActivity book = open(AddAppointmentActivity.class, new Intent().putExtra("fromActivity", "todayFragment"));
        pickSlot(book, "10:15 AM");
        // The start date and time come from the picked slot.
        assertEquals(tomorrow.format(SHOWN) + " 10:15 AM", text(book, R.id.textViewStartDate) + " " + text(book, R.id.textViewStartTime));
        // The end defaults to one slot after the start: 10:15 plus 15 minutes gives 10:30.
        assertEquals("10:30 AM", text(book, R.id.textViewEndTime));
        // Picking the slot also fills in this clinic location.
        assertEquals("Room 1, Ground Floor", text(book, R.id.textViewClinicLocation));
        ((Spinner) book.findViewById(R.id.spinnerNoOfSlots)).setSelection(1);
        // Position 1 means two slots; idle lets the spinner's selection callback run before the
        // end time is read: 10:15 plus 2 × 15 minutes gives 10:45.
        idle();
        assertEquals("10:45 AM", text(book, R.id.textViewEndTime));

        // no match for the typed name: Add Patient hands the name back to be registered on saving
        book.findViewById(R.id.textViewName).performClick();
        // Tapping the name starts the search for result, with fromScreen naming the booking
        // screen.
        ShadowActivity.IntentForResult searchStart = shadowOf(book).getNextStartedActivityForResult();
        assertEquals("AddAppointmentActivity", searchStart.intent.getStringExtra("fromScreen"));
        // The search is built from that exact intent, so it sees the same extras the booking
        // screen sent.
        SearchPatientActivity search = Robolectric.buildActivity(SearchPatientActivity.class, searchStart.intent).setup().get();
        type(search, "Zara Khan");
        // The search answers asynchronously, so the test polls until the not-found message becomes
        // visible.
        waitFor(() -> search.findViewById(R.id.textViewErrMessage).getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.text_record_not_found), text(search, R.id.textViewErrMessage));
        search.findViewById(R.id.buttonAddPatient).performClick();
        // Delivers the search's result, which carries the typed name, back to the booking screen.
        returnResult(book, searchStart, search);
        assertEquals("Zara Khan", text(book, R.id.textViewName));

        ((EditText) book.findViewById(R.id.editTextAge)).setText("34");
        ((Spinner) book.findViewById(R.id.spinnerGender)).setSelection(2);
        ((EditText) book.findViewById(R.id.editTextMobile)).setText("9812345678");
        ((EditText) book.findViewById(R.id.editTextPurpose)).setText("Fever");
        // The follow-up choice comes back from the server as the VisitType "Follow Up".
        book.findViewById(R.id.radioButtonFollowup).performClick();
        // This one Save both registers Zara Khan and books the slot; the patient search below
        // proves the registration.
        book.findViewById(R.id.buttonSave).performClick();
        // The screen finishes only once the booking succeeds. The idle that follows drains the
        // main looper so the local broadcast has been delivered before it is counted.
        waitFor(book::isFinishing);
        idle();
        // Exactly one broadcast, so the booking from todayFragment announces itself once.
        assertEquals(1, broadcasts.size());

        // The only confirmed appointment tomorrow is the one just booked.
        JSONObject booked = appointments(context, "Confirmed").getJSONObject(0);
        assertEquals("Zara Khan", booked.getString("AppointmentPatientName"));
        // The server gives times in ISO form: tomorrow prints as year-month-day, then T and the
        // 24-hour time.
        assertEquals(tomorrow + "T10:15:00", booked.getString("AppointmentStart"));
        // The end is 10:45, two slots after the start, matching the spinner choice above.
        assertEquals(tomorrow + "T10:45:00", booked.getString("AppointmentEnd"));
        assertEquals("Follow Up", booked.getString("VisitType"));
        assertEquals("Fever", booked.getString("AppointmentPurpose"));
        // The patient registered on Save is found by part of the name, and the booking points at
        // that patient's ID.
        JSONObject patient = new JSONArray(callOk(context, "SearchPatient", new JSONObject().put("ClinicId", "CLN-1001").put("SearchTerm", "zara"))).getJSONObject(0);
        assertEquals(patient.getString("PatientID"), booked.getString("AppointmentPatientId"));
        // Age 34 is stored as "34 Years". Gender position 2 is stored as Female, while position 1
        // gives Male in the registration test.
        assertEquals("34 Years", patient.getString("Age"));
        assertEquals("Female", patient.getString("Gender"));
    }

    /**
     * A booking started from a slot's popup menu arrives with its time fixed and sends its result
     * back to the slot grid.
     */
    @Test
    public void bookingFromASlotsMenuKeepsTheSlotAndReportsBack() throws Exception {
        signIn();
        Activity context = apiContext();
        // A single 15-minute slot at 2 PM tomorrow.
        addFreeSlots(context, "02:00:00 PM", "02:15:00 PM");
        ViewAllSlotsActivity slots = open(ViewAllSlotsActivity.class, new Intent());
        RecyclerView grid = slots.findViewById(R.id.recyclerView);
        View[] cell = new View[1];
        // A one-element array lets the polling lambda hand out the cell it found; waitFor repeats
        // until the grid has a row showing 02:00 PM.
        waitFor(() -> (cell[0] = cellWithTime(grid, "02:00 PM")) != null);
        cell[0].performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not tapped through its views; the shadow's listener is called directly with
        // the Book Appointment item, as a real tap would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_book_appointment));
        ShadowActivity.IntentForResult bookStart = shadowOf(slots).getNextStartedActivityForResult();

        AddAppointmentActivity book = Robolectric.buildActivity(AddAppointmentActivity.class, bookStart.intent).setup().get();
        // no slot picker: the last screen started is still the booking screen itself
        assertEquals(AddAppointmentActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        // The start time cannot be tapped to choose another slot.
        assertFalse(book.findViewById(R.id.textViewStartTime).hasOnClickListeners());
        // The end comes from the chosen 2 PM slot: one slot later, 02:15 PM.
        assertEquals("02:15 PM", text(book, R.id.textViewEndTime));
        newName(book, "Lee Chan");
        ((EditText) book.findViewById(R.id.editTextAge)).setText("8");
        ((Spinner) book.findViewById(R.id.spinnerGender)).setSelection(1);
        ((EditText) book.findViewById(R.id.editTextMobile)).setText("9844444444");
        book.findViewById(R.id.buttonSave).performClick();
        waitFor(book::isFinishing);
        // Started for result, the booking screen ends with RESULT_OK after the save.
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        assertEquals("Lee Chan", appointments(context, "Confirmed").getJSONObject(0).getString("AppointmentPatientName"));

        // Passing the OK result to the grid makes it reload; the poll below waits until the 2 PM
        // cell's status colour is no longer transparent.
        shadowOf(slots).receiveResult(bookStart.intent, Activity.RESULT_OK, shadowOf(book).getResultIntent());
        // reloaded, the slot shows as booked
        waitFor(() -> grid.getAdapter() != null && cellWithTime(grid, "02:00 PM") != null && ((ColorDrawable) cellWithTime(grid, "02:00 PM")
                .findViewById(R.id.textViewStatusColor).getBackground()).getColor() != Color.TRANSPARENT);
    }

    /**
     * The patient search serves two callers: from the booking screen it returns the chosen
     * patient, and from the scheduler each match gets a menu.
     */
    @Test
    public void findingAPatientReturnsThePatientToTheBookingOrOpensProfileAndBooking() throws Exception {
        signIn();
        Activity context = apiContext();
        // Maria has a birth date. John has none, so addPatient sends the age "40 Years" for him;
        // only Maria matches "mar".
        addPatient(context, "Maria", "15-06-1990", "Female", "9811111111");
        addPatient(context, "John", "", "Male", "9822222222");
        addFreeSlots(context, "09:00:00 AM", "09:15:00 AM");

        // for result from the booking screen: a tap on a match fills and locks the patient fields
        AddAppointmentActivity book = open(AddAppointmentActivity.class, new Intent().putExtra("fromActivity", "scheduleFragment"));
        // Throws away the slot picker intent started on open, so the next captured intent is the
        // search.
        shadowOf(book).getNextStartedActivityForResult();
        book.findViewById(R.id.textViewName).performClick();
        ShadowActivity.IntentForResult searchStart = shadowOf(book).getNextStartedActivityForResult();
        SearchPatientActivity forBooking = Robolectric.buildActivity(SearchPatientActivity.class, searchStart.intent).setup().get();
        type(forBooking, "mar");
        RecyclerView list = forBooking.findViewById(R.id.recyclerView);
        // One match for "mar", so John is excluded and row 0 is Maria.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The row text only has to begin with the first name; more may follow it.
        assertTrue(((TextView) row(list, 0).findViewById(R.id.textViewName)).getText().toString().startsWith("Maria"));
        row(list, 0).performClick();
        // The tapped row finishes the search, and its result carries Maria's details to the
        // booking screen.
        returnResult(book, searchStart, forBooking);
        assertEquals("Maria", text(book, R.id.textViewName).trim());
        assertEquals("15-06-1990", text(book, R.id.textViewDob));
        assertEquals("9811111111", text(book, R.id.editTextMobile));
        assertEquals("Female", ((Spinner) book.findViewById(R.id.spinnerGender)).getSelectedItem());
        // Fields filled from a stored patient cannot be edited on the booking screen.
        assertFalse(book.findViewById(R.id.editTextMobile).isEnabled());

        // from the scheduler's menu: a match's menu opens the profile or books for the patient
        SearchPatientActivity search = open(SearchPatientActivity.class, new Intent().putExtra("fromActivity", "scheduleFragment"));
        // This search is opened directly with fromActivity scheduleFragment, not for result from a
        // booking.
        type(search, "mar");
        RecyclerView matches = search.findViewById(R.id.recyclerView);
        waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getItemCount() == 1);
        // chooseFromRowMenu taps row 0, picks the menu item and returns the intent that choice
        // started for result.
        Intent profile = chooseFromRowMenu(search, matches, R.id.menu_view_profile);
        assertEquals(AddUpdatePatientProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the whole matched patient as a parcelable
        // SearchPatientModel.
        assertEquals("Maria", ((SearchPatientModel) profile.getParcelableExtra("patientDetails")).getFirstName());

        Intent booking = chooseFromRowMenu(search, matches, R.id.menu_book_appointment);
        // fromPath marks the search screen as where the booking began.
        assertEquals("SearchPatientActivity", booking.getStringExtra("fromPath"));
        AddAppointmentActivity bookForMaria = Robolectric.buildActivity(AddAppointmentActivity.class, booking).setup().get();
        // A booking opened for a known patient still starts the slot picker first, so pickSlot can
        // consume it.
        pickSlot(bookForMaria, "09:00 AM");
        bookForMaria.findViewById(R.id.buttonSave).performClick();
        waitFor(bookForMaria::isFinishing);
        // Only the slot is picked; the patient fields come from Maria's record, so Save needs
        // nothing else.
        assertEquals("Appointment Booked", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bookForMaria).getResultCode());
        JSONObject booked = appointments(context, "Confirmed").getJSONObject(0);
        assertEquals("Maria", booked.getString("AppointmentPatientName"));

        // Once the booking returns OK, the search finishes too and tells its own caller to close
        // as well.
        shadowOf(search).receiveResult(booking, Activity.RESULT_OK, shadowOf(bookForMaria).getResultIntent());
        assertTrue(search.isFinishing());
        assertEquals("closeYourSelf", shadowOf(search).getResultIntent().getStringExtra("action"));
    }

    /**
     * A patient is registered from an empty search, then edited and used to start a booking, all
     * on one profile screen.
     */
    @Test
    public void registeringAPatientThenUpdatingTheProfileAndBooking() throws Exception {
        signIn();
        Activity context = apiContext();
        SearchPatientActivity search = open(SearchPatientActivity.class, new Intent().putExtra("fromActivity", "scheduleFragment"));
        // Before any search has run, Add Patient is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.buttonAddPatient).getVisibility());
        type(search, "ravi");
        waitFor(() -> search.findViewById(R.id.textViewErrMessage).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.buttonAddPatient).performClick();
        Intent add = shadowOf(search).getNextStartedActivityForResult().intent;
        // forAction addPatient opens the profile screen in add mode, and the text typed into the
        // search comes along as the first name.
        assertEquals("addPatient", add.getStringExtra("forAction"));

        AddUpdatePatientProfileActivity profile = Robolectric.buildActivity(AddUpdatePatientProfileActivity.class, add).setup().get();
        assertEquals("ravi", text(profile, R.id.editTextFirstName));
        // In add mode both the last name and the booking button stay hidden until the patient
        // exists.
        assertEquals(View.GONE, profile.findViewById(R.id.lltLastName).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.buttonBookAppointment).getVisibility());
        // The birth date is picked through the date picker, 40 years back.
        pickDob(profile, LocalDate.now().minusYears(40));
        ((Spinner) profile.findViewById(R.id.spinnerGender)).setSelection(1);
        ((EditText) profile.findViewById(R.id.editTextMobile)).setText("9833333333");
        profile.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> "Patient registered successfully.".equals(dialogMessage()));
        // Pressing OK on the success dialog moves the screen into update mode, which reveals both
        // views below.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lltLastName).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.buttonBookAppointment).getVisibility());

        ((EditText) profile.findViewById(R.id.editTextLastName)).setText("kumar");
        // This second Save updates the same patient rather than registering another.
        profile.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> "Patient profile updated.".equals(dialogMessage()));
        // The updated last name now finds the stored record.
        JSONObject stored = new JSONArray(callOk(context, "SearchPatient", new JSONObject().put("ClinicId", "CLN-1001").put("SearchTerm", "kumar"))).getJSONObject(0);
        // Names typed in lower case come back from the server capitalised.
        assertEquals("Ravi", stored.getString("FirstName"));
        assertEquals("Kumar", stored.getString("LastName"));
        // The birth date is stored in the same day-month-year form the screen shows.
        assertEquals(LocalDate.now().minusYears(40).format(SHOWN), stored.getString("DOB"));
        assertEquals("Male", stored.getString("Gender"));

        profile.findViewById(R.id.buttonBookAppointment).performClick();
        ShadowActivity.IntentForResult booking = shadowOf(profile).getNextStartedActivityForResult();
        // The booking is started with the stored patient, including the last name added by the
        // update.
        SearchPatientModel forBooking = booking.intent.getParcelableExtra("patientDetails");
        assertEquals(stored.getString("PatientID"), forBooking.getPatientID());
        assertEquals("Kumar", forBooking.getLastName());
        // A booking that returns OK finishes the profile as well, passing RESULT_OK on.
        shadowOf(profile).receiveResult(booking.intent, Activity.RESULT_OK, new Intent());
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    /**
     * Results that reach a screen while it is paused must still be acted on once it comes back.
     */
    @Test
    public void aRegistrationOrBookingAnsweredWhileTheScreenIsPausedIsKept() throws Exception {
        signIn();
        Activity context = apiContext();
        addFreeSlots(context, "09:00:00 AM", "09:15:00 AM");
        ActivityController<AddUpdatePatientProfileActivity> adding = Robolectric.buildActivity(AddUpdatePatientProfileActivity.class,
                new Intent(context, AddUpdatePatientProfileActivity.class).putExtra("forAction", "addPatient").putExtra("firstName", "ravi")).setup();
        AddUpdatePatientProfileActivity profile = adding.get();
        pickDob(profile, LocalDate.now().minusYears(40));
        ((Spinner) profile.findViewById(R.id.spinnerGender)).setSelection(1);
        ((EditText) profile.findViewById(R.id.editTextMobile)).setText("9833333333");
        profile.findViewById(R.id.buttonSave).performClick();
        // The condition given to answerWhilePaused is the outcome the paused screen must show
        // afterwards.
        answerWhilePaused(adding, () -> "Patient registered successfully.".equals(dialogMessage()));
        // only OK closes the dialog, and it leaves add mode: the next save updates the patient
        ShadowDialog.getLatestDialog().onBackPressed();
        // Back did not dismiss the dialog; the same message is still shown.
        assertEquals("Patient registered successfully.", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        profile.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> "Patient profile updated.".equals(dialogMessage()));
        // One match for "ravi": after OK, the next Save updated the patient instead of adding a
        // second one.
        assertEquals(1, new JSONArray(callOk(context, "SearchPatient", new JSONObject().put("ClinicId", "CLN-1001").put("SearchTerm", "ravi"))).length());

        profile.findViewById(R.id.buttonBookAppointment).performClick();
        ActivityController<AddAppointmentActivity> booking = Robolectric.buildActivity(AddAppointmentActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup();
        AddAppointmentActivity book = booking.get();
        pickSlot(book, "09:00 AM");
        book.findViewById(R.id.buttonSave).performClick();
        // The booking screen reaches finishing even though the reply came while it was paused.
        answerWhilePaused(booking, book::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        assertEquals("Ravi", appointments(context, "Confirmed").getJSONObject(0).getString("AppointmentPatientName"));
    }

    /**
     * When the booking fails after the patient was registered, a later Save must not register the
     * patient again.
     */
    @Test
    public void savingAgainAfterARefusedBookingRegistersThePatientOnce() throws Exception {
        signIn();
        Activity context = apiContext();
        addFreeSlots(context, "10:00:00 AM", "10:15:00 AM");
        AddAppointmentActivity book = open(AddAppointmentActivity.class, new Intent());
        pickSlot(book, "10:00 AM");
        newName(book, "Zara Khan");
        ((EditText) book.findViewById(R.id.editTextAge)).setText("34");
        ((Spinner) book.findViewById(R.id.spinnerGender)).setSelection(2);
        ((EditText) book.findViewById(R.id.editTextMobile)).setText("9812345678");
        // the slot is taken meanwhile: the patient is registered, the booking refused, twice
        book(context, "Lee Chan", "Checkup", tomorrow.atTime(10, 0));
        String taken = "This slot is no longer free. Please choose another one.";
        // Saving twice: each attempt is refused with the same message, and the dialog is dismissed
        // so the next one can be read.
        for (int save = 0; save < 2; save++) {
            book.findViewById(R.id.buttonSave).performClick();
            waitFor(() -> taken.equals(dialogMessage()));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // A single Zara on file, so the second Save reused the patient the first one registered.
        assertEquals(1, new JSONArray(callOk(context, "SearchPatient", new JSONObject().put("ClinicId", "CLN-1001").put("SearchTerm", "zara"))).length());
    }

    /**
     * The location list returns the tapped entry, which the booking screen then shows as its
     * clinic address.
     */
    @Test
    public void pickingAClinicLocationReturnsItAsAddress() {
        signIn();
        AddAppointmentActivity book = open(AddAppointmentActivity.class, new Intent());
        // Throws away the slot picker started on open, so the next captured intent is the location
        // list.
        shadowOf(book).getNextStartedActivityForResult();
        book.findViewById(R.id.textViewClinicLocation).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(book).getNextStartedActivityForResult();
        ClinicLocationListActivity locations = Robolectric.buildActivity(ClinicLocationListActivity.class, pick.intent).setup().get();
        RecyclerView list = locations.findViewById(R.id.recyclerView);
        // This first call only lays the list out so the adapter and rows exist before they are
        // counted.
        row(list, 0);
        assertEquals(3, list.getAdapter().getItemCount());
        View third = row(list, 2);
        assertEquals("Room 5, First Floor", ((TextView) third.findViewById(R.id.textViewName)).getText().toString());
        // Tapping a row finishes the list with that location as its result.
        third.performClick();
        returnResult(book, pick, locations);
        assertEquals("Room 5, First Floor", text(book, R.id.textViewClinicLocation));
    }

    // ------------------------------------------------------------------ checks

    @Test
    public void bookingShowsEachCheckMessage() {
        // Each save shows the first failing check. Fixing that one field brings up the next check,
        // so the order of the assertions is the order of the checks.
        signIn();
        AddAppointmentActivity book = open(AddAppointmentActivity.class, new Intent());
        shadowOf(book).getNextStartedActivityForResult();
        // With nothing filled in, the start time is the first thing asked for.
        assertEquals(book.getString(R.string.error_msg_enter_start_time), save(book));
        // setTimes writes straight into the date and time views, without going through any picker.
        setTimes(book, R.id.textViewStartDate, R.id.textViewStartTime, LocalDate.now().minusDays(1), "10:00 AM");
        // A start on a past day is rejected.
        assertEquals(book.getString(R.string.error_msg_valid_start_time), save(book));
        setTimes(book, R.id.textViewStartDate, R.id.textViewStartTime, tomorrow, "10:00 AM");
        assertEquals(book.getString(R.string.error_msg_enter_end_time), save(book));
        setTimes(book, R.id.textViewEndDate, R.id.textViewEndTime, LocalDate.now().minusDays(1), "10:00 AM");
        // An end on a past day is rejected just as a past start is.
        assertEquals(book.getString(R.string.error_msg_valid_end_time), save(book));
        setTimes(book, R.id.textViewEndDate, R.id.textViewEndTime, tomorrow, "10:00 AM");
        // An end equal to the 10:00 start is an invalid schedule.
        assertEquals(book.getString(R.string.invalid_time_of_schedule_error_msg), save(book));
        // A 10:15 end makes the times valid, so the patient checks come next.
        setTimes(book, R.id.textViewEndDate, R.id.textViewEndTime, tomorrow, "10:15 AM");
        assertEquals(book.getString(R.string.error_msg_enter_patient_name), save(book));
        newName(book, "R2 D2");
        // A name containing digits is refused.
        assertEquals(book.getString(R.string.error_msg_enter_valid_patient_name), save(book));
        newName(book, "Zara Khan");
        // With a valid name, age is required next; a birth date is one way to supply it.
        assertEquals(book.getString(R.string.age_error_msg), save(book));
        pickDob(book, LocalDate.now().plusDays(3));
        // A birth date in the future is refused only at save time on this screen.
        assertEquals(book.getString(R.string.invalid_date_of_birth_error_msg), save(book));
        pickDob(book, LocalDate.now().minusYears(20));
        assertEquals(book.getString(R.string.gender_error_msg), save(book));
        ((Spinner) book.findViewById(R.id.spinnerGender)).setSelection(1);
        EditText mobile = book.findViewById(R.id.editTextMobile);
        // Mobile problems show as an error on the field, not in an alert, so save returns null.
        assertNull(save(book));
        assertEquals(book.getString(R.string.error_msg_enter_mobile_number), mobile.getError().toString());
        // Five digits are too few for a valid number.
        mobile.setText("98123");
        assertNull(save(book));
        assertEquals(book.getString(R.string.error_msg_enter_valid_mobile_number), mobile.getError().toString());
        mobile.setText("9812345678");
        // Every other field is now valid. No slot was picked here, so the location is still empty
        // and is the last check.
        assertEquals(book.getString(R.string.error_msg_enter_booking_location), save(book));
        // Every refused save leaves the screen open.
        assertFalse(book.isFinishing());
    }

    /**
     * The profile screen checks each name, the age, the gender and the mobile number in turn
     * before it contacts the server.
     */
    @Test
    public void patientProfileShowsEachCheckMessage() {
        signIn();
        // A patient ID with empty names opens the profile in update mode, since no forAction is
        // given.
        SearchPatientModel unknown = new SearchPatientModel();
        unknown.setPatientID("PAT-404");
        unknown.setFirstName("");
        unknown.setMiddleName("");
        unknown.setLastName("");
        AddUpdatePatientProfileActivity profile = open(AddUpdatePatientProfileActivity.class, new Intent().putExtra("patientDetails", unknown));
        EditText first = profile.findViewById(R.id.editTextFirstName), middle = profile.findViewById(R.id.editTextMiddleName),
                last = profile.findViewById(R.id.editTextLastName), mobile = profile.findViewById(R.id.editTextMobile);
        assertEquals(profile.getString(R.string.error_msg_enter_first_patient_name), save(profile));
        first.setText("Ann3");
        // A digit in the first name is refused.
        assertEquals(profile.getString(R.string.error_msg_enter_valid_patient_first_name), save(profile));
        first.setText("Ann");
        middle.setText("J.");
        // The middle name allows letters only, so "J." with its dot is refused.
        assertEquals(profile.getString(R.string.error_msg_enter_valid_patient_middle_name), save(profile));
        middle.setText("J");
        last.setText("L33");
        assertEquals(profile.getString(R.string.error_msg_enter_valid_patient_last_name), save(profile));
        last.setText("Lee");
        assertEquals(profile.getString(R.string.age_error_msg), save(profile));
        // Unlike the booking screen, a future birth date is refused as soon as it is picked: the
        // dialog opens and the date field stays empty.
        pickDob(profile, LocalDate.now().plusDays(3));
        assertEquals(profile.getString(R.string.invalid_date_of_birth_error_msg), dialogMessage());
        assertEquals("", text(profile, R.id.textViewDob));
        ((EditText) profile.findViewById(R.id.editTextAge)).setText("30");
        assertEquals(profile.getString(R.string.gender_error_msg), save(profile));
        ((Spinner) profile.findViewById(R.id.spinnerGender)).setSelection(2);
        // As on the booking screen, mobile errors sit on the field and raise no alert.
        assertNull(save(profile));
        assertEquals(profile.getString(R.string.error_msg_enter_mobile_number), mobile.getError().toString());
        mobile.setText("phone");
        assertNull(save(profile));
        assertEquals(profile.getString(R.string.error_msg_enter_valid_mobile_number), mobile.getError().toString());
        mobile.setText("9812345678");
        // With every field valid, the update goes to the server, which knows no patient PAT-404.
        profile.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> "Patient not found.".equals(dialogMessage()));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void ageIsWorkedOutFromTheDateOfBirthInYearsMonthsOrDays() {
        // Both screens turn a picked birth date into an age and a unit in the same way.
        signIn();
        AddAppointmentActivity book = open(AddAppointmentActivity.class, new Intent());
        AddUpdatePatientProfileActivity profile = open(AddUpdatePatientProfileActivity.class, new Intent().putExtra("forAction", "addPatient"));
        for (Activity screen : new Activity[]{book, profile}) {
            // Each row holds days before today, then the expected number and unit. 365 days gives
            // 1 Years and 364 gives 12 Months, so a year needs the full 365. From 31 days up the
            // unit is months; 30 days and fewer stay in days.
            String[][] cases = {{"365", "1", "Years"}, {"364", "12", "Months"}, {"31", "1", "Months"}, {"30", "30", "Days"}, {"0", "0", "Days"}};
            for (String[] c : cases) {
                pickDob(screen, LocalDate.now().minusDays(Integer.parseInt(c[0])));
                String age = text(screen, R.id.editTextAge) + " " + ((Spinner) screen.findViewById(R.id.spinnerAgeType)).getSelectedItem();
                // The failure message names the screen and the case, for example
                // "AddAppointmentActivity 364 days".
                assertEquals(screen.getClass().getSimpleName() + " " + c[0] + " days", c[1] + " " + c[2], age);
            }
        }
    }

    @Test
    public void endTimeIsStartPlusTheNumberOfSlotsTimesTheSlotLength() {
        signIn();
        AddAppointmentActivity book = open(AddAppointmentActivity.class, new Intent());
        Spinner slots = book.findViewById(R.id.spinnerNoOfSlots);
        setTimes(book, R.id.textViewStartDate, R.id.textViewStartTime, tomorrow, "11:30 PM");
        // Position 2 means three slots: 11:30 PM plus 3 × 15 minutes is 12:15 AM on the following
        // day.
        slots.setSelection(2);
        idle();
        // 3 slots of the doctor's 15 minutes run past midnight into the next day
        assertEquals(tomorrow.plusDays(1).format(SHOWN) + " 12:15 AM", text(book, R.id.textViewEndDate) + " " + text(book, R.id.textViewEndTime));

        // without a slot length in the profile a slot is 10 minutes
        Context app = RuntimeEnvironment.getApplication();
        // Rewrites the stored login JSON to blank SlotsDuration. The replace matches only the
        // exact text "SlotsDuration":"15"; any other form would leave the store unchanged.
        PersistanceStore.saveLoginObject(app, PersistanceStore.readLoginObject(app).replace("\"SlotsDuration\":\"15\"", "\"SlotsDuration\":\"\""));
        // Position 11 means twelve slots: 11:30 PM plus 12 × 10 minutes is 120 minutes, giving
        // 01:30 AM the next day.
        slots.setSelection(11);
        idle();
        assertEquals(tomorrow.plusDays(1).format(SHOWN) + " 01:30 AM", text(book, R.id.textViewEndDate) + " " + text(book, R.id.textViewEndTime));
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // Sets the screen class on the given intent and returns it, so callers pass only extras.
        // setup runs create, start, resume and visible before the activity is returned.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static Activity apiContext() {
        // Used only as a Context for server calls; nothing is done on the location screen itself.
        return open(ClinicLocationListActivity.class, new Intent());
    }

    /**
     * Only sets the search text; callers then poll for the results that the text change brings.
     */
    private static void type(SearchPatientActivity search, String text) {
        ((EditText) search.findViewById(R.id.editTextSearch)).setText(text);
    }

    /** Delivers the result the finished screen set to the screen that started it. */
    private static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
        // A result read from a screen that has not finished would be incomplete, so this fails
        // fast.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Lets the caller's result handling and any work it posts run before the test goes on.
        idle();
    }

    /** Lays the list out and returns the row at the position. */
    private static View row(RecyclerView list, int position) {
        // Rows exist only after a measure and layout pass; the fixed 1080 by 4000 size is tall
        // enough for the short lists here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position is out of range or was not laid out within that height.
        return holder == null ? null : holder.itemView;
    }

    private static Intent chooseFromRowMenu(SearchPatientActivity search, RecyclerView list, int menuItem) {
        // Row 0 must be the only match, as both callers ensure before calling.
        row(list, 0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
        // The returned intent is the one the menu choice started for result.
        return shadowOf(search).getNextStartedActivityForResult().intent;
    }

    /** Opens the slot picker the booking screen started and taps the free slot of tomorrow at the time. */
    private static void pickSlot(AddAppointmentActivity book, String time) {
        // Takes the intent the booking screen started on open and asserts it is the slot grid.
        ShadowActivity.IntentForResult pick = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(ViewAllSlotsActivity.class.getName(), pick.intent.getComponent().getClassName());
        ViewAllSlotsActivity slots = Robolectric.buildActivity(ViewAllSlotsActivity.class, pick.intent).setup().get();
        RecyclerView grid = slots.findViewById(R.id.recyclerView);
        View[] cell = new View[1];
        // Free slots load asynchronously, so polling continues until a cell shows the given time.
        waitFor(() -> (cell[0] = cellWithTime(grid, time)) != null);
        cell[0].performClick();
        // The tapped cell finishes the grid, and the returned slot fills the booking times.
        returnResult(book, pick, slots);
    }

    private static View cellWithTime(RecyclerView grid, String time) {
        // Lays out the grid first; only laid-out child views are searched, not every adapter item.
        row(grid, 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.textViewFreeTime);
            // Compares the whole text, so "10:15 AM" does not match "10:15 PM" or "10:1".
            if (cell != null && cell.getText().toString().equals(time)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the date of birth and returns the day from the date picker it opens. */
    private static void pickDob(Activity screen, LocalDate day) {
        // Tapping the date of birth must start DateRangeActivity for result, as the next line
        // asserts.
        screen.findViewById(R.id.textViewDob).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DateRangeActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Fakes the picker's answer with the start year, month and day. getMonthValue gives months
        // 1 to 12.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("startYear", day.getYear())
                .putExtra("startMonth", day.getMonthValue()).putExtra("startDay", day.getDayOfMonth()));
        // The screen works out the age when it handles the result, so idle runs before the age is
        // read.
        idle();
    }

    /** The booking screen's patient search answering with a name to register. */
    private static void setTimes(Activity screen, int dateId, int timeId, LocalDate day, String time) {
        ((TextView) screen.findViewById(dateId)).setText(day.format(SHOWN));
        ((TextView) screen.findViewById(timeId)).setText(time);
    }

    /** Taps Save; returns the message of the alert it opened (and closes it), or null. */
    private static String save(Activity screen) {
        // Many checks answer synchronously, but idle also runs anything the click posted.
        screen.findViewById(R.id.buttonSave).performClick();
        idle();
        String message = dialogMessage();
        if (message != null) {
            // Dismisses the alert so the next save's message is not confused with this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
        return message;
    }

    private void addFreeSlots(Activity context, String from, String to) throws Exception {
        // Slots are sent to the server as month-day-year followed by the 12-hour time with
        // seconds, for example "10:00:00 AM".
        String day = tomorrow.format(DateTimeFormatter.ofPattern("MM-dd-yyyy"));
        addSlots(context, day + " " + from, day + " " + to);
    }

    private static void addPatient(Activity context, String name, String dob, String gender, String mobile) throws Exception {
        // Age is sent only when no birth date is given; with a date, the Age field stays empty.
        callOk(context, "AddPatient", new JSONObject().put("FrontStaffId", "DOC-3001").put("ClinicId", "CLN-1001")
                .put("MobileNumber", mobile).put("FirstName", name).put("DOB", dob).put("Age", dob.isEmpty() ? "40 Years" : "").put("Gender", gender));
    }

    /** Tomorrow's appointments of the status, as the server lists them. */
    private JSONArray appointments(Activity context, String status) throws Exception {
        // The window covers all of tomorrow, from 00:00:00 to 23:59:59, for this clinic and
        // doctor.
        String day = tomorrow.format(DateTimeFormatter.ofPattern("MM-dd-yyyy"));
        return new JSONObject(callOk(context, "GetAppointmentsByType", new JSONObject().put("ClinicID", "CLN-1001").put("DoctorID", "DOC-3001")
                .put("PatientID", "").put("AppointmentType", status).put("LoginType", "Doctor")
                .put("StartDate", day + " 00:00:00").put("EndDate", day + " 23:59:59"))).getJSONArray("AppointList");
    }
}
