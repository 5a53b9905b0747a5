package com.dalmeza.appointment.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.model.AppointList;

/**
 * Vitals screen for the appointment passed in "appointmentDetails" by the today list and the diary.
 * No API takes vitals, so it only shows whose appointment it is. Nothing opens it yet: the detail
 * screen hides its button and no row menu adds menu_fill_vitals.
 */
public class VitalsActivity extends AppCompatActivity {

    private AppointList appointList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitals);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_vitals));

        appointList = getIntent().getParcelableExtra("appointmentDetails");
        if (appointList != null) {
            ((TextView) findViewById(R.id.textViewName)).setText(appointList.getAppointmentPatientName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
