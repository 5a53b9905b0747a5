package com.dalmeza.appointment.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalmeza.appointment.R;

public class VitalsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitals);
    }
}
