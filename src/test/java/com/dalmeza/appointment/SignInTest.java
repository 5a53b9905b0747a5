/*
 * Exercises the login screen and what follows it against the backend stub: a successful sign-in
 * with the home screen's name, picture, three tabs, titles and merged menu, each local validation
 * message in order, a refusal from the server, the stored login skipping straight to home, the
 * forgot-password and forgot-access-code requests with the mail each sends, an answer delivered
 * while paused, the terms page fallback, a 401 answer that logs out, the update dialog, a profile
 * without a middle name, and a response body that is the JSON literal null.
 */
package com.dalmeza.appointment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeza.appointment.activity.AnalyticsActivity;
import com.dalmeza.appointment.activity.ForgetPasswordActivity;
import com.dalmeza.appointment.activity.LoginActivity;
import com.dalmeza.appointment.activity.MainActivity;
import com.dalmeza.appointment.activity.RecordAppointmentsListActivity;
import com.dalmeza.appointment.activity.StaffProfileActivity;
import com.dalmeza.appointment.activity.WebPageActivity;
import com.dalmeza.appointment.utils.MySingleton;
import com.dalmeza.appointment.utils.PersistanceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import backendstub.BackendServer;

public class SignInTest extends AppTestBase {

    /**
     * getNextStartedActivity removes the Intent it returns, so successive calls see successive
     * starts; null means nothing was started.
     */
    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Clicks a button of the dialog shown last and runs what the click posts to the main looper.
     */
    private static void tapDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInOpensHomeWithTheDoctorTheTabsAndTheMenu() {
        Intent home = signIn();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        // Login can hand over the home Intent before its answer is stored, so the stored-value
        // checks wait for the login JSON first.
        waitFor(() -> !PersistanceStore.readLoginJson(app).isEmpty());
        assertEquals(EMAIL, PersistanceStore.readLoginId(app));
        // Only a non-empty auth value is required; its content comes from the server.
        assertTrue(PersistanceStore.readLoginAuth(app).length() > 0);

        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The seeded doctor's first and last name must appear exactly, with no gap left by the
        // empty middle name.
        assertEquals("Anna Reyes", ((TextView) main.findViewById(R.id.textViewUserName)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.imageViewProfilePic)).getDrawable());
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.title_todays_appointment), main.getSupportActionBar().getTitle().toString());
        TextView empty = main.findViewById(R.id.textViewErrMessage);
        // The empty-list message is filled in only once today's list answers, so the test waits
        // for some text before comparing it.
        waitFor(() -> empty.length() > 0);
        assertEquals(main.getString(R.string.text_appointment_record_not_found), empty.getText().toString());

        // The tab's own items and the home items share the menu
        ShadowActivity shadow = shadowOf(main);
        // The search item belongs to the first tab and the profile item to the home screen; both
        // must be in the one options menu.
        assertNotNull(shadow.getOptionsMenu().findItem(R.id.searchControl));
        assertEquals(main.getString(R.string.title_profile), shadow.getOptionsMenu().findItem(R.id.menu_profile).getTitle());
        // Each click must start its own screen; startedClass consumes the Intent, so each check
        // sees only the start caused by its own click.
        assertTrue(shadow.clickMenuItem(R.id.menu_profile));
        assertEquals(StaffProfileActivity.class.getName(), startedClass(main));
        assertTrue(shadow.clickMenuItem(R.id.menu_records));
        assertEquals(RecordAppointmentsListActivity.class.getName(), startedClass(main));
        assertTrue(shadow.clickMenuItem(R.id.menu_analytics));
        assertEquals(AnalyticsActivity.class.getName(), startedClass(main));

        // Switching without smooth scrolling changes the page at once; the idle then lets the
        // title follow the new page.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.title_appointment_diary), main.getSupportActionBar().getTitle().toString());
        // The tab strip shows the three tabs' titles around the diary
        PagerTabStrip strip = null;
        // The tab strip is a child view of the pager, so it is found by type among the pager's
        // children.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof PagerTabStrip) {
                strip = (PagerTabStrip) pager.getChildAt(i);
            }
        }
        String[] labels = new String[3];
        // A PagerTabStrip holds three TextViews for the previous, current and next titles, so on
        // the diary page they read today's, diary and scheduler.
        for (int i = 0; i < 3; i++) {
            labels[i] = ((TextView) strip.getChildAt(i)).getText().toString();
        }
        assertArrayEquals(new String[]{main.getString(R.string.title_todays_appointment), main.getString(R.string.title_appointment_diary),
                main.getString(R.string.title_appointment_scheduler)}, labels);
        // This switch uses the default smooth scroll; the idle lets it settle before the title is
        // read.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.title_appointment_scheduler), main.getSupportActionBar().getTitle().toString());
        // The scheduler tab swaps in its book-appointment item while the home screen's profile
        // item stays.
        assertNotNull(shadow.getOptionsMenu().findItem(R.id.menu_book_appointment));
        assertNotNull(shadow.getOptionsMenu().findItem(R.id.menu_profile));
    }

    @Test
    public void loginShowsWhatIsMissingOrWrong() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The steps follow the order of the screen's checks: a lone space counts as a blank id,
        // "doctor@riverside" is rejected as an invalid address, then an empty password, then empty
        // access-code digits, because typeLogin writes "" into all three when the code is empty,
        // and last the unticked terms box.
        typeLogin(login, " ", PASSWORD, ACCESS_CODE, true);
        assertEquals(login.getString(R.string.blank_login_id), dialogMessage());
        typeLogin(login, "doctor@riverside", PASSWORD, ACCESS_CODE, true);
        assertEquals(login.getString(R.string.invalid_email_err_msg), dialogMessage());
        typeLogin(login, EMAIL, "", ACCESS_CODE, true);
        assertEquals(login.getString(R.string.enter_password), dialogMessage());
        typeLogin(login, EMAIL, PASSWORD, "", true);
        assertEquals(login.getString(R.string.enter_access_code), dialogMessage());
        typeLogin(login, EMAIL, PASSWORD, ACCESS_CODE, false);
        assertEquals(login.getString(R.string.terms_condition_err_msg), dialogMessage());
        // No local check may let the login go through, so nothing is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, EMAIL, "Wrong@123", ACCESS_CODE, true);
        // The progress dialog also has a message and says "wait", so it is skipped until the real
        // answer replaces it.
        waitFor(() -> dialogMessage() != null && !dialogMessage().contains("wait"));
        assertEquals("Invalid login details. Please check your e-mail, password and access code.", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves the stored auth value empty.
        assertEquals("", PersistanceStore.readLoginAuth(login));
    }

    @Test
    public void storedLoginGoesStraightHome() {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> !PersistanceStore.readLoginJson(app).isEmpty());
        // With the backend stopped, reaching home proves the stored login is used without any
        // request to the server.
        backend.stop();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), startedClass(login));
        // The login screen finishes itself after handing over to home.
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordAndAccessCodeSendTheRightType() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] titles = {login.getString(R.string.title_forget_password), login.getString(R.string.title_forget_access_code)};
        String[] replies = {"A new password has been sent to " + EMAIL + ".", "A new access code has been sent to " + EMAIL + "."};
        int[] links = {R.id.textViewForgetPassword, R.id.textViewForgetAccessCode};
        // The two links open the same screen; the title tells which kind of reset it sends.
        for (int i = 0; i < 2; i++) {
            login.findViewById(links[i]).performClick();
            AppCompatActivity forgot = (AppCompatActivity) Robolectric.buildActivity(ForgetPasswordActivity.class,
                    shadowOf(login).getNextStartedActivity()).setup().get();
            assertEquals(titles[i], forgot.getSupportActionBar().getTitle().toString());
            EditText email = forgot.findViewById(R.id.editTextEmailId);
            // An empty address gives the blank-id message, and "doctor.riverside.example", which
            // has no @, gives the invalid-address message, before any request is made.
            email.setText("");
            forgot.findViewById(R.id.buttonSubmit).performClick();
            assertEquals(forgot.getString(R.string.blank_login_id), dialogMessage());
            email.setText("doctor.riverside.example");
            forgot.findViewById(R.id.buttonSubmit).performClick();
            assertEquals(forgot.getString(R.string.invalid_email_err_msg), dialogMessage());
            email.setText(EMAIL);
            forgot.findViewById(R.id.buttonSubmit).performClick();
            // Copied into a local because the lambda cannot capture the changing loop index.
            String reply = replies[i];
            waitFor(() -> reply.equals(dialogMessage()));
        }
        // The mails are recorded in request order, so the first is the password reset and the
        // second the access-code reset.
        assertTrue(backend.sentMails().get(0).contains("new password"));
        assertTrue(backend.sentMails().get(1).contains("new access code"));
    }

    @Test
    public void aResetAnsweredWhileTheForgotScreenIsPausedIsStillShown() {
        ActivityController<ForgetPasswordActivity> forgot = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class).putExtra("type", "password")).setup();
        ((EditText) forgot.get().findViewById(R.id.editTextEmailId)).setText(EMAIL);
        forgot.get().findViewById(R.id.buttonSubmit).performClick();
        // The progress dialog is held right after the click, so the wait below tracks that dialog
        // and not the reply dialog that follows it.
        Dialog progress = ShadowDialog.getLatestDialog();
        answerWhilePaused(forgot, () -> !progress.isShowing());
        // The reply must still be shown once the screen is resumed, even though it arrived while
        // the screen was paused.
        assertEquals("A new password has been sent to " + EMAIL + ".", dialogMessage());
    }

    @Test
    public void termsOpenInTheWebPageWithoutAPdfViewer() {
        // With activity checks on, starting an Intent that no installed activity handles throws,
        // so the terms link must fall back to the app's own WebPageActivity when no PDF viewer
        // exists.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textViewTermsCondition).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        // The terms page address is wrapped in the Google Docs viewer link with embedded=true, so
        // the web page can show the document.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + login.getString(R.string.text_terms_condition_page),
                web.getStringExtra("website"));
        AppCompatActivity page = (AppCompatActivity) Robolectric.buildActivity(WebPageActivity.class, web).setup().get();
        assertEquals(login.getString(R.string.title_terms_conditions), page.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void anUnauthorisedPostLogsOutToTheLoginScreen() throws Exception {
        Intent home = signIn();
        Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> !PersistanceStore.readLoginJson(app).isEmpty());
        // A restarted server no longer knows the session, so today's list is answered 401
        backend.stop();
        // The new server starts with no sessions and, since port 0 picks a free port, a new
        // address, so the base URL property is set again.
        backend = BackendServer.start(0);
        System.setProperty("appointment.api.base", backend.baseUrl());
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The progress dialog mentions "wait", so only a different message ends the wait.
        waitFor(() -> dialogMessage() != null && !dialogMessage().contains("wait"));
        assertEquals(main.getString(R.string.error_not_authorised_login), dialogMessage());
        // Both the auth value and the stored login are cleared while the dialog is still up,
        // before OK is tapped.
        assertEquals("", PersistanceStore.readLoginAuth(app));
        assertEquals("", PersistanceStore.readLoginJson(app));
        tapDialogButton(R.id.buttonOk);
        // OK starts the login screen and finishes home.
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() {
        // The backend now reports a newer app version than the one installed, which is expected to
        // raise the update prompt.
        backend.setAppVersion("1.1", 2);
        MySingleton.getInstance().setShownVersionMsg(true);
        Activity main = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        String update = "A new version of the app is available. Please update to keep booking appointments.";
        // The exact text comes from the backend stub, and the dialog must offer update and cancel
        // buttons.
        waitFor(() -> update.equals(dialogMessage()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.btn_text_update), ((TextView) dialog.findViewById(R.id.buttonYes)).getText().toString());
        assertEquals(main.getString(R.string.btn_text_cancel), ((TextView) dialog.findViewById(R.id.buttonNo)).getText().toString());
    }

    @Test
    public void aProfileWithoutAMiddleNameShowsFirstAndLastName() {
        Intent home = signIn();
        Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> !PersistanceStore.readLoginJson(app).isEmpty());
        String login = PersistanceStore.readLoginObject(app);
        // The stored login must hold an empty MiddleName directly before another field, or the
        // replace below would change nothing.
        assertTrue(login.contains("\"MiddleName\":\"\","));
        // Removing the key entirely checks that a missing middle name is handled like an empty
        // one, giving "Anna Reyes" with no extra text.
        PersistanceStore.saveLoginObject(app, login.replace("\"MiddleName\":\"\",", ""));
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals("Anna Reyes", ((TextView) main.findViewById(R.id.textViewUserName)).getText().toString());
    }

    @Test
    public void anAnswerThatIsTheWordNullShowsTheNetworkError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This server answers every path with status 200 and the JSON literal null as its body,
        // whatever the request.
        server.createContext("/", exchange -> {
            byte[] body = "null".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The exact body length is sent as Content-Length, and the try-with-resources closes
            // the body, which ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Points the app at this server instead of the backend stub for this test only.
            System.setProperty("appointment.api.base", "http://127.0.0.1:" + server.getAddress().getPort());
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.textViewForgetPassword).performClick();
            Activity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class,
                    shadowOf(login).getNextStartedActivity()).setup().get();
            ((EditText) forgot.findViewById(R.id.editTextEmailId)).setText(EMAIL);
            forgot.findViewById(R.id.buttonSubmit).performClick();
            String networkError = forgot.getString(R.string.networkConnectionDescriptionString);
            // The wait also ends on a real dialog, so an unexpected dialog fails at the assertion
            // below instead of running out the 15-second limit.
            waitFor(() -> networkError.equals(ShadowToast.getTextOfLatestToast())
                    || dialogMessage() != null && !dialogMessage().contains("wait"));
            assertEquals(networkError, ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping with no delay inside finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
