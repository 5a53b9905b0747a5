/*
 * Drives the change-password and change-access-code screens end to end against the backend stub.
 * Each test signs in through the login screen, opens the home screen from the Intent it starts,
 * goes through the profile menu to the target screen, then checks the field errors in the order
 * the screen reports them, the server's refusal of a wrong current value, what the app stores
 * after success, and which credentials the next real login accepts. The paused variants check that
 * an answer arriving while the screen is paused is still stored.
 */
package com.dalmeza.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.dalmeza.appointment.activity.ChangeAccessCodeActivity;
import com.dalmeza.appointment.activity.ChangePasswordActivity;
import com.dalmeza.appointment.activity.LoginActivity;
import com.dalmeza.appointment.activity.MainActivity;
import com.dalmeza.appointment.activity.StaffProfileActivity;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.PersistanceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 and 7: change the password / the access code from the profile; the stored login and the next login follow. */
public class ChangePasswordAccessCodeTest extends AppTestBase {

    /** Signs in, opens the profile from the home menu and taps the given button there; returns the screen it opens. */
    private static <T extends Activity> T openFromProfile(Class<T> screen, int button) {
        return controllerFromProfile(screen, button).get();
    }

    /**
     * Returns the set-up controller rather than the Activity, so the paused tests can call pause
     * and resume on the same screen later.
     */
    private static <T extends Activity> ActivityController<T> controllerFromProfile(Class<T> screen, int button) {
        // signIn returns the Intent the login screen started, so the home screen is built with
        // whatever extras login passed to it.
        Activity main = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        // The stored login may still be empty when the home Intent is returned; waiting for it
        // keeps the later screens and assertions from reading an empty store.
        waitFor(() -> !PersistanceStore.readLoginJson(main).isEmpty());
        // The menu click only records the profile's start Intent; the profile itself is then built
        // from that recorded Intent.
        shadowOf(main).clickMenuItem(R.id.menu_profile);
        Activity profile = Robolectric.buildActivity(StaffProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        profile.findViewById(button).performClick();
        // setup() takes the new screen through create, start and resume, so its views and click
        // handlers are ready when the caller types into it.
        return Robolectric.buildActivity(screen, shadowOf(profile).getNextStartedActivity()).setup();
    }

    /** Types old / new / confirm and taps Submit; returns the first field error, or null. */
    private static String submit(Activity a, String old, String fresh, String confirm) {
        // The order of the ids decides which error is returned when more than one field is wrong:
        // old, then new, then confirm.
        int[] ids = {R.id.editTextOld, R.id.editTextNew, R.id.editTextConfirm};
        String[] values = {old, fresh, confirm};
        for (int i = 0; i < 3; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
            ((EditText) a.findViewById(ids[i])).setError(null);
        }
        a.findViewById(R.id.buttonSubmit).performClick();
        // Runs the work the click posted to the main looper, so the field errors are set before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            CharSequence error = ((EditText) a.findViewById(id)).getError();
            // A null from every field means the local checks passed and the request went to the
            // server; answer() then picks up the reply.
            if (error != null) {
                return error.toString();
            }
        }
        return null;
    }

    /** Submits old / new / new, pauses the screen until the answer is in and resumes it; returns the dialog's message after OK, or null. */
    private static String submitWhilePaused(ActivityController<? extends Activity> screen, String old, String fresh) {
        Activity a = screen.get();
        ((EditText) a.findViewById(R.id.editTextOld)).setText(old);
        ((EditText) a.findViewById(R.id.editTextNew)).setText(fresh);
        ((EditText) a.findViewById(R.id.editTextConfirm)).setText(fresh);
        a.findViewById(R.id.buttonSubmit).performClick();
        // Grabbed right after the click, this is the progress dialog the submit opened; holding it
        // lets the wait test that dialog and not whichever dialog is latest later.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Pausing while the request is in flight means the answer is delivered to a paused screen,
        // because waitFor idles the main looper.
        answerWhilePaused(screen, () -> !progress.isShowing());
        // Returns null when no message dialog is up after resume; otherwise answer() taps its OK
        // and returns the message.
        return dialogMessage() == null ? null : answer();
    }

    /** Waits for the app's dialog, taps its OK and returns its message. */
    private static String answer() {
        waitFor(() -> dialogMessage() != null);
        String message = dialogMessage();
        // Tapping OK and idling lets what the app does on OK, such as finishing the screen after a
        // success, happen before the caller asserts.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Logs out as the app does, then logs in on a new login screen; true when the home screen opens. */
    private static boolean nextLogin(Activity from, String password, String accessCode) {
        // The logout leaves a dialog showing; dismissing it means dialogMessage() below returns
        // null until the new login's own dialog appears.
        CommonFunctions.actionLogout(from);
        ShadowDialog.getLatestDialog().dismiss();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, EMAIL, password, accessCode, true);
        // Ends on either outcome: a started home screen means the login was accepted, and a dialog
        // means it was refused.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || dialogMessage() != null);
        if (dialogMessage() != null) {
            // The refusal dialog is dismissed so it cannot satisfy the wait in a later call.
            ShadowDialog.getLatestDialog().dismiss();
        }
        return shadowOf(login).peekNextStartedActivity() != null;
    }

    @Test
    public void changePasswordThenTheNextLoginTakesIt() throws Exception {
        ChangePasswordActivity a = openFromProfile(ChangePasswordActivity.class, R.id.buttonChangePassword);
        // Every call types all three fields, so each line isolates one rule: empty current value
        // first, then empty new value, then the 5-character new value "abc12" below the minimum of
        // 6, then a new value equal to the current one, then empty confirm, then a mismatch.
        assertEquals("Please enter current password", submit(a, "", "", ""));
        assertEquals("Please enter new password", submit(a, PASSWORD, "", ""));
        assertEquals(a.getString(R.string.minimum_character_password_err_msg, "6"), submit(a, PASSWORD, "abc12", ""));
        assertEquals(a.getString(R.string.same_password_err_msg), submit(a, PASSWORD, PASSWORD, ""));
        assertEquals("Please enter confirm password", submit(a, PASSWORD, "River#2024", ""));
        assertEquals(a.getString(R.string.confirm_password_err_msg), submit(a, PASSWORD, "River#2024", "River#2025"));
        // A wrong current password passes every local check, so the request reaches the server and
        // its refusal text comes back in the dialog.
        submit(a, "Wrong#123", "River#2024", "River#2024");
        assertEquals("The current password is not correct.", answer());

        submit(a, PASSWORD, "River#2024", "River#2024");
        assertEquals(a.getString(R.string.msg_password_change_confirmation), answer());
        assertTrue(a.isFinishing());
        // A success must update both stored copies of the password: the single stored value and
        // the "Password" field of the stored login JSON.
        assertEquals("River#2024", PersistanceStore.readLoginPwd(a));
        assertEquals("River#2024", new JSONObject(PersistanceStore.readLoginJson(a)).getString("Password"));

        // The old password is refused and the new one accepted, which shows the server holds the
        // change and not just the app.
        assertEquals(false, nextLogin(a, PASSWORD, ACCESS_CODE));
        assertEquals(true, nextLogin(a, "River#2024", ACCESS_CODE));
    }

    @Test
    public void changeAccessCodeThenTheNextLoginTakesIt() throws Exception {
        ChangeAccessCodeActivity a = openFromProfile(ChangeAccessCodeActivity.class, R.id.buttonChangeAccessCode);
        assertEquals("Please enter current access code", submit(a, "", "", ""));
        assertEquals("Please enter new access code", submit(a, ACCESS_CODE, "", ""));
        // "12345" has 5 digits, one short of the minimum of 6 that the message is formatted with.
        assertEquals(a.getString(R.string.minimum_character_access_err_msg, "6"), submit(a, ACCESS_CODE, "12345", ""));
        assertEquals(a.getString(R.string.same_access_code_err_msg), submit(a, ACCESS_CODE, ACCESS_CODE, ""));
        assertEquals("Please enter confirm access code", submit(a, ACCESS_CODE, "731604", ""));
        assertEquals(a.getString(R.string.confirm_access_code_err_msg), submit(a, ACCESS_CODE, "731604", "731605"));
        // "111111" is a well-formed 6-digit code that is not the current one, so the refusal comes
        // from the server.
        submit(a, "111111", "731604", "731604");
        assertEquals("The current access code is not correct.", answer());

        submit(a, ACCESS_CODE, "731604", "731604");
        assertEquals(a.getString(R.string.msg_access_code_change_confirmation), answer());
        assertTrue(a.isFinishing());
        // the password stays stored as it was; the stored digits follow the new code at their positions
        assertEquals(PASSWORD, PersistanceStore.readLoginPwd(a));
        JSONObject stored = new JSONObject(PersistanceStore.readLoginJson(a));
        for (int i = 1; i <= 3; i++) {
            // The stored index is the 1-based position of a digit, e.g. index "2" selects
            // "731604".substring(1, 2), which is "3".
            int position = Integer.parseInt(stored.getString("AccessCodeIndex" + i));
            assertEquals("731604".substring(position - 1, position), stored.getString("AccessCodeValue" + i));
        }

        // The old code is refused and the new one accepted on a real login after logout.
        assertEquals(false, nextLogin(a, PASSWORD, ACCESS_CODE));
        assertEquals(true, nextLogin(a, PASSWORD, "731604"));
    }

    @Test
    public void aPasswordChangeAnsweredWhileTheScreenIsPausedIsStillStored() throws Exception {
        ActivityController<ChangePasswordActivity> screen = controllerFromProfile(ChangePasswordActivity.class, R.id.buttonChangePassword);
        ChangePasswordActivity a = screen.get();
        // The confirmation dialog must still appear after resume, and the new password must be
        // stored in both places as in the unpaused case.
        assertEquals(a.getString(R.string.msg_password_change_confirmation), submitWhilePaused(screen, PASSWORD, "River#2024"));
        assertEquals("River#2024", PersistanceStore.readLoginPwd(a));
        assertEquals("River#2024", new JSONObject(PersistanceStore.readLoginJson(a)).getString("Password"));
    }

    @Test
    public void anAccessCodeChangeAnsweredWhileTheScreenIsPausedIsStillStored() throws Exception {
        ActivityController<ChangeAccessCodeActivity> screen = controllerFromProfile(ChangeAccessCodeActivity.class, R.id.buttonChangeAccessCode);
        ChangeAccessCodeActivity a = screen.get();
        assertEquals(a.getString(R.string.msg_access_code_change_confirmation), submitWhilePaused(screen, ACCESS_CODE, "731604"));
        JSONObject stored = new JSONObject(PersistanceStore.readLoginJson(a));
        // Only the first stored position is checked here; the unpaused test covers all three.
        int position = Integer.parseInt(stored.getString("AccessCodeIndex1"));
        assertEquals("731604".substring(position - 1, position), stored.getString("AccessCodeValue1"));
    }
}
