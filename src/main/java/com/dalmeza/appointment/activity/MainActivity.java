/*
 * Builds the home screen: a header with the user's name and picture from the stored login data,
 * and a three-page pager whose titles come from a local array. The options menu adds the home
 * items beside those of the shown tab and opens the profile, records and analytics screens. The
 * two header views are held statically so another screen can update them after this one is built.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.adapter.HomePagerAdapter;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.StaffProfileModel;
import com.dalmeza.appointment.utils.CircleTransform;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.squareup.picasso.Picasso;

/**
 * Home screen. StaffProfileActivity refreshes the user's name and picture through the two static
 * views after a profile update.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in initViews on each onCreate, so they point at the views of the latest MainActivity.
     */
    public static TextView textViewUserName;
    public static ImageView imageViewProfilePic;

    private Context context;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        initViews();
        // Runs after initViews because it writes into the static views found there.
        displayUserHeader();
        // Three tabs: today's appointments, the diary and the scheduler
        final int[] titles = {R.string.title_todays_appointment, R.string.title_appointment_diary, R.string.title_appointment_scheduler};
        // The page count of 3 matches the length of titles, so each position from 0 to 2 has a
        // title.
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), 3) {
            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
    }

    private void initViews() {
        textViewUserName = (TextView) findViewById(R.id.textViewUserName);
        imageViewProfilePic = (ImageView) findViewById(R.id.imageViewProfilePic);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    private void displayUserHeader() {
        StaffProfileModel staffProfileModel = PublicObjects.Login.getLoginModel().getStaffProfileModel();
        // Without a profile, the header keeps the layout's defaults.
        if (staffProfileModel == null) {
            return;
        }
        textViewUserName.setText(CommonFunctions.removeLeadingSpaces(CommonFunctions.getUserFullName(PublicObjects.Login.getLoginModel()).trim()));
        int resId;
        // Any value other than "male" in some letter case, null included, gets the female
        // placeholder.
        if ("male".equalsIgnoreCase(staffProfileModel.getGender())) {
            resId = R.drawable.profile_blank_male;
        } else {
            resId = R.drawable.profile_blank_female;
        }
        // The blank picture is set first, so a missing or failed remote picture still leaves a
        // placeholder showing.
        imageViewProfilePic.setImageDrawable(ContextCompat.getDrawable(context, resId));
        // A value of one character or less counts as no picture. A longer one is loaded by Picasso
        // and cropped round by CircleTransform, with the blank picture as placeholder and error
        // image.
        if (staffProfileModel.getProfilePicture() != null && staffProfileModel.getProfilePicture().length() > 1) {
            Picasso.with(context)
                    .load(staffProfileModel.getProfilePicture())
                    .placeholder(resId)
                    .error(resId)
                    .transform(new CircleTransform())
                    .into(imageViewProfilePic);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tab fragments clear the menu when they create theirs, after this activity's, so the
        // home items are added here, once, next to the items of the tab shown.
        if (menu.findItem(R.id.menu_profile) == null) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item opens its screen on top of this one and reports the event as handled; any
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_profile:
                startActivity(new Intent(context, StaffProfileActivity.class));
                return true;
            case R.id.menu_records:
                startActivity(new Intent(context, RecordAppointmentsListActivity.class));
                return true;
            case R.id.menu_analytics:
                startActivity(new Intent(context, AnalyticsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
