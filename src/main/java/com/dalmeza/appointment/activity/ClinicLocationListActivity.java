package com.dalmeza.appointment.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalmeza.appointment.R;

public class ClinicLocationListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_location_list);
    }
}
