/*
 * Checks the launcher entry and the first screen: the package's launch Intent must resolve to
 * LoginActivity, and that screen, once fully set up, must show its action bar, its sign-in fields,
 * the login button and the terms box.
 */
package com.dalmeza.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dalmeza.appointment.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherStartsTheLoginScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalmeza.appointment");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        AppCompatActivity login = (AppCompatActivity) Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(login.getSupportActionBar());
        // Each listed view must exist and be VISIBLE; an id missing from the layout makes
        // findViewById return null and the test fail there.
        for (int id : new int[]{R.id.editTextEmailId, R.id.editTextPassword, R.id.editTextValueAccessCode1,
                R.id.editTextValueAccessCode2, R.id.editTextValueAccessCode3, R.id.buttonLogin, R.id.checkboxTermsCondition}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        String label = ((TextView) login.findViewById(R.id.textViewLabelAccessCode1)).getText().toString();
        // typeLogin reads the first digit of this label as the 1-based position of the access-code
        // digit to type, so the label must name a position from 1 to 6, such as 3rd; (?s) lets the
        // match span line breaks.
        assertTrue(label, label.matches("(?s).*[1-6](st|nd|rd|th).*"));
    }
}
