/*
 * Runs the app as a launcher would and prints what each screen shows instead of asserting on it.
 * start resolves the launch intent, opens it and follows every activity that starts on its own,
 * then prints the visible text, the menu and the open dialogs of the screen it lands on. Given the
 * signin property, it types the credentials and waits for either a started activity or a dialog.
 * It then prints the dialog, or the home screen once settle has let its requests answer. The
 * printing helpers walk the view tree and sort the found views by screen position.
 */
package com.dalmeza.appointment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Starts the app from the launcher against the backend replacement and prints what the screens
 * show. Not part of the suite (the name does not end in Test); run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dsignin=email,password,accesscode]
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The launcher's intent for this package names the entry activity, which open then loads
        // by class name.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = follow(open(launch));
        print(screen);

        String signin = System.getProperty("signin");
        if (signin == null || signin.isEmpty()) {
            return;
        }
        // Two appended commas make the split yield at least three parts, and limit -1 keeps
        // trailing empty strings, so "x" gives ["x", "", ""] and a missing password or access code
        // becomes empty.
        String[] parts = (signin + ",,").split(",", -1);
        System.out.println(">>> signing in as " + parts[0]);
        final Activity login = screen;
        typeLogin(login, parts[0], parts[1], parts[2], true);
        // A started activity means sign-in went through, while a dialog means it was refused.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || dialogMessage() != null);
        // peek leaves the intent in place, so follow can still take it and open the next screen.
        if (shadowOf(login).peekNextStartedActivity() == null) {
            printDialogs();
            return;
        }
        Activity home = follow(login);
        settle();
        print(home);
    }

    /** Builds and shows the activity an Intent names. */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Follows the screens an activity starts by itself (e.g. a stored login going to the home screen). */
    private static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent next;
        // getNextStartedActivity consumes each intent, so the loop stops at the first activity
        // that starts nothing more.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = open(next);
        }
        return activity;
    }

    /** Lets the answers of the requests a screen sends on opening arrive. */
    private static void settle() throws InterruptedException {
        // One hundred rounds of idle plus a 20 ms sleep, about two seconds in all, give answers
        // from other threads time to be posted and run on the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        // The title is printed only for an AppCompat activity that has a support action bar.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        printViews(activity.findViewById(android.R.id.content));
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu != null && menu.size() > 0) {
            StringBuilder items = new StringBuilder("Menu:");
            for (int i = 0; i < menu.size(); i++) {
                // Hidden menu items are skipped, and the "Menu:" line is printed only when the
                // menu has items.
                if (menu.getItem(i).isVisible()) {
                    items.append(" [").append(menu.getItem(i).getTitle()).append(']');
                }
            }
            System.out.println(items);
        }
        printDialogs();
    }

    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        // getShownDialogs also returns dialogs that were dismissed, so only those still showing
        // are kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    private static void printDialogs() {
        for (Dialog dialog : showingDialogs()) {
            System.out.println("--- Dialog");
            printViews(dialog.getWindow().getDecorView());
        }
    }

    /** Every shown TextView with text, and every field, on screen, top to bottom, left to right. */
    private static void printViews(View root) {
        List<TextView> found = new ArrayList<>();
        collect(root, found);
        // Sorted by y, then by x, so the lines read top to bottom and each row left to right.
        found.sort(Comparator.comparingInt((TextView v) -> location(v)[1]).thenComparingInt(v -> location(v)[0]));
        for (TextView view : found) {
            // Removing "AppCompat" makes an AppCompatTextView print as TextView.
            String line = "  " + view.getClass().getSimpleName().replace("AppCompat", "") + ": " + view.getText();
            if (view instanceof EditText && view.getHint() != null) {
                line += "  (hint: " + view.getHint() + ")";
            }
            System.out.println(line);
        }
    }

    private static void collect(View view, List<TextView> found) {
        // Skips views that are not shown and, once a view has a width, views with no part visible
        // on screen; views of width 0 are not tested for clipping.
        if (!view.isShown() || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty EditTexts are kept so that blank fields still print, along with their hint.
            if (text.length() > 0 || text instanceof EditText) {
                found.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static int[] location(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy;
    }
}
