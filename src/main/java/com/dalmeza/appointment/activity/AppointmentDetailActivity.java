/*
 * Shows one appointment passed in the intent and offers update-status, reschedule, cancel and
 * set-vitals buttons, each shown only when the caller, the appointment date and its status allow
 * it. The "fromActivity" extra records which screen opened this one: it picks the today-list or
 * diary broadcast actions, and a records caller turns every action off. Update status opens
 * UpdateAppointmentStatusActivity for a result, writes the returned status back into appointList
 * and recomputes the buttons. Reschedule, vitals and cancel send a local broadcast carrying the
 * list position and close, so the receiving list does the work. Taps are ignored while
 * IS_ACTIVITY_EXIST is false, which is between onPause and onResume.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.DialogListener;
import com.dalmeza.appointment.model.AppointList;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

public class AppointmentDetailActivity extends AppCompatActivity
{

  private Context context;
  private Api api;

  /**
   * Cleared in onPause and set again in onResume; every click handler checks it first, so a tap
   * that arrives while the screen is not resumed does nothing.
   */
  private Boolean IS_ACTIVITY_EXIST = true;

  private AppointList appointList;

  /**
   * onActivityResult matches the literal 1101, so the two values must change together.
   */
  private int REQUEST_CODE_UPDATE_STATUS = 1101;

  private boolean IS_FROM_DIARY = false;
  private boolean IS_FROM_TODAY_APPOINTMENTS = false;
  private boolean IS_FROM_RECORDS_APPOINTMENTS = false;

  private MyDateUtil myDateUtil = new MyDateUtil();
  /**
   * Set from the date check in displayFetchedIntentData and forced to false for records callers;
   * every visible button requires it to be true.
   */
  private Boolean operationsAllowed = false;

  /**
   * Integer.MIN_VALUE until a valid appointment is read, then the caller's list position. It is
   * sent back as a string in every broadcast.
   */
  private int adaptorPosition;

  /**
   * Reused whenever the buttons are recomputed, including after a status update.
   */
  int statusEnumFound;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_appointment_detail);


    context = this;
    IS_ACTIVITY_EXIST = true;

    setupToolbar();

    // The flags are exclusive: at most one becomes true. An unknown or missing "fromActivity"
    // leaves all three false.
    IS_FROM_DIARY = false;
    IS_FROM_TODAY_APPOINTMENTS = false;
    IS_FROM_RECORDS_APPOINTMENTS = false;

    if(getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("diaryFragment"))
    {
      IS_FROM_DIARY = true;
    }
    else if(getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("todayFragment"))
    {
      IS_FROM_TODAY_APPOINTMENTS = true;
    }
    else if(getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("recordAppointmentListActivity"))
    {
      IS_FROM_RECORDS_APPOINTMENTS = true;
    }

    // Must run before initListener's handlers can fire, because they read appointList and
    // adaptorPosition.
    displayFetchedIntentData(); //get data from previous activity
    initListener();

  }

  @Override
  protected void onResume()
  {
    super.onResume();
    IS_ACTIVITY_EXIST = true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    if (id == android.R.id.home)
    {
      gotoBackScreen();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void displayFetchedIntentData()
  {
    // When the appointment extra is null, nothing is filled in, this sentinel stays, and the
    // buttons keep their layout visibility.
    adaptorPosition = Integer.MIN_VALUE;

    appointList = getIntent().getParcelableExtra("appointmentDetails");  //for appointment details object

    if(appointList != null)
    {

      // Expects the extra to be a decimal integer string; Integer.parseInt throws if it is missing
      // or not a number.
      adaptorPosition = Integer.parseInt(getIntent().getStringExtra("adaptorPosition"));


      String displayDate = myDateUtil.formatDateTime(appointList.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", null);


      getSupportActionBar().setSubtitle(displayDate);
      ((TextView)findViewById(R.id.textViewName)).setText(appointList.getAppointmentPatientName());
      ((TextView)findViewById(R.id.textViewMobile)).setText(appointList.getPatientMobileNumber());
      ((TextView)findViewById(R.id.textViewPurpose)).setText(appointList.getAppointmentPurpose());
      ((TextView)findViewById(R.id.textViewLocation)).setText(appointList.getLocation());

      // Both times are converted from the 24-hour source to 12-hour text, so a time of 14:30:00
      // would show as 02:30 PM.
      String startTime = myDateUtil.formatDateTime(appointList.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa", null);
      String endTime = myDateUtil.formatDateTime(appointList.getAppointmentEnd(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm aa", null);

      ((TextView)findViewById(R.id.textViewStartTime)).setText(startTime);
      ((TextView)findViewById(R.id.textViewEndTime)).setText(endTime);


      //setting operations allow/ not allow (Only today and next days)

      String currDateTime = myDateUtil.getCurrDateTime("MM-dd-yyyy", null);

      // Both sides use the same day-only pattern, so the comparison ignores the time of day.
      String appointmentDate = myDateUtil.formatDateTime(appointList.getAppointmentStart(), "yyyy-MM-dd'T'HH:mm:ss", "MM-dd-yyyy", null);


      Boolean isValid = MyDateUtil.validTodayAndNextDate(appointmentDate, currDateTime, "MM-dd-yyyy");

      operationsAllowed = false;
      if(isValid)
      {
        // The date check alone decides this; the status is applied later, in
        // showHideOperationButtons.
        operationsAllowed = true;
      }
      else
      {
        operationsAllowed = false;
      }

      showHideOperationButtons();

    }
  }

  /**
   * Needs appointList to be non-null. It is called once on create and again after each successful
   * status update, so the buttons always match the current status.
   */
  private void showHideOperationButtons()
  {
    if(IS_FROM_RECORDS_APPOINTMENTS)
    {
      // Records callers only view appointments, so this overrides whatever the date check decided.
      operationsAllowed = false;
    }

    /*if appointment status allows update status operation
    then show update status button, hide it otherwise*/

    statusEnumFound = CommonFunctions.getAppointmentStatusEnum(appointList.getAppointmentStatus());

    if(operationsAllowed && CommonFunctions.getUpdateStatusForStatusEnum(statusEnumFound))
    {
      ((Button)findViewById(R.id.buttonUpdateStatus)).setVisibility(View.VISIBLE);

    }
    else
    {
      ((Button)findViewById(R.id.buttonUpdateStatus)).setVisibility(View.GONE);
    }

    // set vitals button is hidden in every case
    if(operationsAllowed && CommonFunctions.getRescheduleForStatusEnum(statusEnumFound))
    {
      ((Button)findViewById(R.id.buttonSetVitals)).setVisibility(View.GONE);
    }
    else
    {
      ((Button)findViewById(R.id.buttonSetVitals)).setVisibility(View.GONE);
    }


    // reschedule an appointment
    if(operationsAllowed && CommonFunctions.getRescheduleForStatusEnum(statusEnumFound))
    {
      ((Button)findViewById(R.id.buttonRescheduleAppointment)).setVisibility(View.VISIBLE);
    }
    else
    {
      ((Button)findViewById(R.id.buttonRescheduleAppointment)).setVisibility(View.GONE);
    }


    // to cancel an appointment
    if(operationsAllowed && CommonFunctions.getCancelStatusForStatusEnum(statusEnumFound))
    {
      ((Button)findViewById(R.id.buttonCancelAppointment)).setVisibility(View.VISIBLE);
    }
    else
    {
      ((Button)findViewById(R.id.buttonCancelAppointment)).setVisibility(View.GONE);
    }


  }

  private void setupToolbar()
  {
    // Set up the toolbar.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getString(R.string.title_appointment_detail));
  }

  private void initListener()
  {

    ((Button)findViewById(R.id.buttonUpdateStatus)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!IS_ACTIVITY_EXIST)
          return;

        // The caller tag is passed along so the status screen knows which list started the chain.
        Intent updateStatusIntent = new Intent(context, UpdateAppointmentStatusActivity.class);

        if(getIntent().getStringExtra("fromActivity") != null)
        {
          updateStatusIntent.putExtra("fromActivity", getIntent().getStringExtra("fromActivity"));
        }

        updateStatusIntent.putExtra("appointmentId", appointList.getAppointmentId());
        updateStatusIntent.putExtra("appointmentStatus", appointList.getAppointmentStatus());
        startActivityForResult(updateStatusIntent, REQUEST_CODE_UPDATE_STATUS);
      }
    });

    ((Button)findViewById(R.id.buttonSetVitals)).setOnClickListener(new View.OnClickListener()

    {
      @Override
      public void onClick(View v)
      {
        if (!IS_ACTIVITY_EXIST)
          return;

        Intent intent = new Intent();

        // A broadcast action exists only for the today list and the diary; from any other caller
        // the intent has no action, so no list receives it. The buttons that lead here are hidden
        // for records callers only.
        if(IS_FROM_TODAY_APPOINTMENTS)
        {
          intent = new Intent("todayAppointmentFillVitals");
        }
        else if(IS_FROM_DIARY)
        {
          intent = new Intent("diaryAppointmentFillVitals");
        }

        intent.putExtra("adaptorPosition", Integer.toString(adaptorPosition));

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        finish();
      }
    });


    ((Button)findViewById(R.id.buttonRescheduleAppointment)).setOnClickListener(new View.OnClickListener()

    {
      @Override
      public void onClick(View v)
      {
        if (!IS_ACTIVITY_EXIST)
          return;

        // From any other caller the intent has no action, so no list receives it.
        Intent intent = new Intent();

        if(IS_FROM_TODAY_APPOINTMENTS)
        {
          intent = new Intent("todayAppointmentForReschedule");
        }
        else if(IS_FROM_DIARY)
        {
          intent = new Intent("diaryAppointmentForReschedule");
        }

        intent.putExtra("adaptorPosition", Integer.toString(adaptorPosition));

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        finish();
      }
    });

    ((Button)findViewById(R.id.buttonCancelAppointment)).setOnClickListener(new View.OnClickListener()

    {
      @Override
      public void onClick(View v)
      {
        if (!IS_ACTIVITY_EXIST)
          return;

        // Nothing is broadcast until the user confirms; onNo leaves the screen open with no
        // change.
        new MyCustom_AlertDialog().pop_Alert_Custom_CallBack(context, getString(R.string.msg_want_to_cancel_appointment), true, getString(R.string.btn_text_yes), getString(R.string.btn_text_no), new DialogListener() {

          @Override
          public void onYes()
          {
            // Checked again because the answer can arrive after the screen has been paused.
            if (!IS_ACTIVITY_EXIST)
              return;

            // From any other caller the intent has no action, so no list receives it.
            Intent intent = new Intent();

            if(IS_FROM_TODAY_APPOINTMENTS)
            {
              intent = new Intent("todayAppointmentCancelled");
            }
            else if(IS_FROM_DIARY)
            {
              intent = new Intent("diaryAppointmentCancelled");
            }

            intent.putExtra("adaptorPosition", Integer.toString(adaptorPosition));

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            finish();
          }

          @Override
          public void onNo()
          {
          }
        });
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
      case 1101:
        if (resultCode == RESULT_OK)
        {
          // Assumes that a RESULT_OK reply always carries data; when the status extra is missing,
          // the appointment and buttons stay as they were.
          if(data.getStringExtra("status") != null)
          {
            appointList.setAppointmentStatus(data.getStringExtra("status"));

            showHideOperationButtons();
          }
        }
        break;
    }
  }

  /**
   * The up arrow closes the screen without setting a result or sending a broadcast.
   */
  private void gotoBackScreen()
  {
    finish();
  }


  @Override
  protected void onPause()
  {
    // Cleared before the keyboard is hidden so that no queued tap starts a new screen while this
    // one is leaving.
    IS_ACTIVITY_EXIST = false;
    KeyboardUtils.hide_keyboard(this);
    super.onPause();
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }
}
