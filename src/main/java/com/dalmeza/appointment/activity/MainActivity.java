package com.dalmeza.appointment.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeza.appointment.R;

/**
 * Home screen. StaffProfileActivity refreshes the user's name and picture through the two static
 * views after a profile update.
 */
public class MainActivity extends AppCompatActivity {

    public static TextView textViewUserName;
    public static ImageView imageViewProfilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
