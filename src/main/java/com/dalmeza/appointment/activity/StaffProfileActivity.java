/*
 * Shows a staff member's profile, taken from the logged-in session model, as read-only text, and
 * lets the user edit it through text fields and spinners. On creation it fetches the clinic's
 * profile configuration (titles, genders, specialities) from the server, fills the spinners from
 * it and only then shows the profile, so each spinner can be set to the stored value. Edit swaps
 * the text views for the edit fields. Save validates the fields into member strings, posts them
 * and any new picture as Base64, stores the returned profile in the session model and updates
 * MainActivity's name and picture. A new picture comes from the camera (after a storage permission
 * request), the gallery or a blank placeholder, and each of these ends in onActivityResult.
 */
package com.dalmeza.appointment.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.callback.DialogListener;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.Gender;
import com.dalmeza.appointment.model.LoginDataModel;
import com.dalmeza.appointment.model.ProfileConfigurationDataModel;
import com.dalmeza.appointment.model.StaffProfileModel;
import com.dalmeza.appointment.model.Title;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.Base64Utility;
import com.dalmeza.appointment.utils.BitmapUtils;
import com.dalmeza.appointment.utils.CircleTransform;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.ValidationUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one onClick handles every clickable view by comparing the clicked view with the stored
 * fields by identity, so a new button needs both a listener in initListener and a branch there.
 */
public class StaffProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    /**
     * Holds the Api object of the most recent request; each request replaces it with a new
     * instance.
     */
    private Api api;
    /**
     * Static, so it is shared by every instance of this screen; chkPermissionStartCamera sets it,
     * and the Take photo choice reads it right after the check.
     */
    public static boolean CAMERA_PERMISSION_GRANTED;
    /**
     * True from onResume until onPause; the failure and exception callbacks of both requests show
     * nothing while it is false.
     */
    private Boolean IS_ACTIVITY_EXIST = true;

    private ImageView imageViewProfilePic;
    private ImageView imageViewEditProfilePic;
    private Button buttonChangePassword;
    private Button buttonChangeAccessCode;
    private TextView textViewEdit;
    private TextView textViewCancel;
    private TextView textViewSave;

    private TextView textViewHospitalName;
    private TextView textViewTitle;
    private Spinner spinnerTitle;
    private TextView textViewFirstName;
    private TextView textViewMiddleName;
    private TextView textViewLastName;
    private TextView textViewLoginIdEmail;
    private TextView textViewMobile;
    private TextView textViewLandLine;
    private TextView textViewGender;
    private Spinner spinnerGender;
    private TextView textViewSlotDuration;
    private Spinner spinnerSlotDuration;
    private TextView textViewSpecialityEhr;
    private Spinner spinnerSpecialityEhr;
    private TextView textViewSpecialization;
    private TextView textViewRegistrationNo;
    private TextView textViewDegree;
    private TextView textViewConsultationFees;
    private TextView textViewDiscount;
    private TextView textViewExperience;

    private EditText editTextHospitalName;
    private EditText editTextFirstName;
    private EditText editTextMiddleName;
    private EditText editTextLastName;
    private EditText editTextLoginIdEmail;
    private EditText editTextMobile;
    private EditText editTextLandLine;
    private EditText editTextSpecialization;
    private EditText editTextRegistrationNo;
    private EditText editTextDegree;
    private EditText editTextExperience;
    private EditText editTextDiscount;
    private EditText editTextConsultationFees;

    /**
     * Gallery picks and crop results use the literal codes 2 and 3 in onActivityResult, so these
     * constants must not take those values.
     */
    private final int REQUEST_PHOTO_CLICK_CAMERA = 1010;
    private final int REQUEST_PERMISSION_CODE_START_CAMERA = 1000;
    private final int REQUEST_CODE_CALENDER = 1035;
    /**
     * Stays empty until a picture is chosen or removed; Save sends it only when it is longer than
     * 100 characters and otherwise resends the current picture URL.
     */
    private String imageBase64String = "";
    /**
     * The circular or cropped image shown on this screen; after a successful save it is copied to
     * MainActivity's profile image.
     */
    private Bitmap bitmapEditedBitmap = null;
    /**
     * These values are filled from the fields by isValidFields only after every check passes, and
     * executeProfileEditService reads them straight away to build the request.
     */
    private String userTitle;
    private String userFirstName;
    private String userMiddleName;
    private String userLastName;
    private String userMobile;
    private String userLandline;
    private String userGender;
    private String slotDuration;
    private String experience;
    private String consultationFees;
    /**
     * 0 when the discount field is blank; otherwise the parsed whole number, already limited to
     * 0..100.
     */
    private int discount;
    private String specialityEhr;
    private String specialisation;
    private String registrationNo;
    private String degree;
    /**
     * A one-shot flag; the title spinner's listener reads it once and then clears it on every
     * selection.
     */
    private Boolean profileGenderUpdate = false;
    private String hospitalName;
    private String loginIdEmail;

    /**
     * The profile on screen; it is replaced from the session model when the user confirms a
     * successful save.
     */
    private StaffProfileModel staffProfileModel;

    /**
     * initViews must run before initListener and setupScreen, because both use the view fields it
     * assigns; setupScreen also starts the configuration request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_profile);
        context = this;
        IS_ACTIVITY_EXIST = true;
        setupToolbar();
        initViews();
        initListener();
        setupScreen();
        // Assigned after setupScreen has started the configuration request; displayUserProfile,
        // which that request's reply runs, does nothing while this is still null.
        staffProfileModel = PublicObjects.Login.getLoginModel().getStaffProfileModel();
        // Reset on each creation because the flag is static and may still hold a value from an
        // earlier instance.
        CAMERA_PERMISSION_GRANTED = false;
    }

    /**
     * Chooses a blank drawable from the gender, shows it, then loads the stored picture over it.
     * Gender and picture are read from the session model, while the text comes from
     * staffProfileModel. Both the read-only views and the edit fields are refreshed, so Cancel
     * also uses this method to throw away unsaved edits.
     */
    private void displayUserProfile(){

        if(staffProfileModel != null){
            int resId;
            // The comparison ignores case, so "Male" and "MALE" both get the male drawable; any
            // other text, including "female", gets the female one.
            if(PublicObjects.Login.getLoginModel().getStaffProfileModel().getGender().equalsIgnoreCase("male")){
                resId = R.drawable.profile_blank_male;
            } else {
                resId = R.drawable.profile_blank_female;
            }
            imageViewProfilePic.setImageDrawable(ContextCompat.getDrawable(context, resId));
            // A picture value of length 0 or 1 is treated as no picture and keeps the blank
            // drawable. A longer one is loaded by Picasso, cut to a circle, and the same drawable
            // is shown while loading and on error.
            if(PublicObjects.Login.getLoginModel().getStaffProfileModel().getProfilePicture().length() > 1){
                Picasso.with(context)
                        .load(PublicObjects.Login.getLoginModel().getStaffProfileModel().getProfilePicture())
                        .placeholder(resId)
                        .error(resId)
                        .transform(new CircleTransform())
                        .into(imageViewProfilePic);
            }
            displayUserProfileTextValues();
            displayUserProfileEditValues();
        }

    }

    /**
     * Names and hospital are shown with only their first letter upper-cased by
     * StringUtils.capitalize, so "anita" shows as "Anita" and "mcDonald" as "McDonald".
     */
    private void displayUserProfileTextValues(){

        textViewHospitalName.setText(StringUtils.capitalize(staffProfileModel.getClinic().getHospitalName()));
        textViewTitle.setText(staffProfileModel.getTitle());
        textViewFirstName.setText(StringUtils.capitalize(staffProfileModel.getFirstName()));
        textViewMiddleName.setText(StringUtils.capitalize(staffProfileModel.getMiddleName()));
        textViewLastName.setText(StringUtils.capitalize(staffProfileModel.getLastName()));
        textViewLoginIdEmail.setText(staffProfileModel.getEmailID());
        textViewMobile.setText(staffProfileModel.getMobileNumber());
        textViewLandLine.setText(staffProfileModel.getLandlineNumber());
        textViewGender.setText(staffProfileModel.getGender());
        // A null slot duration is shown as empty text.
        textViewSlotDuration.setText(staffProfileModel.getSlotsDuration() != null ? staffProfileModel.getSlotsDuration() : "");
        textViewSpecialityEhr.setText(staffProfileModel.getSpecialtyEHR());
        textViewSpecialization.setText(staffProfileModel.getSpecialization());
        textViewRegistrationNo.setText(staffProfileModel.getRegistrationNumber());
        textViewDegree.setText(staffProfileModel.getDoctorDegree());
        textViewConsultationFees.setText(staffProfileModel.getConsultationFees());
        // The server can send the text "null" for a missing discount; in any letter case it is
        // shown as an empty field.
        textViewDiscount.setText("null".equalsIgnoreCase(staffProfileModel.getDiscount()) ? "" : staffProfileModel.getDiscount());
        textViewExperience.setText(staffProfileModel.getExperience());

    }

    /**
     * Sets each spinner to the item whose text equals the stored value; ArrayAdapter.getPosition
     * looks the text up in the adapter that is installed at that moment. The adapters are
     * therefore the ones fillSpinnerList installed, or the placeholders from setupScreen if the
     * configuration has not arrived.
     */
    private void displayUserProfileEditValues(){

        // Keeps the title listener from overriding the stored gender while the spinners are filled
        this.profileGenderUpdate = true;
        // The cast holds because setupScreen and fillSpinnerList both install ArrayAdapter
        // instances.
        ArrayAdapter titleAdapter = (ArrayAdapter) spinnerTitle.getAdapter();
        spinnerTitle.setSelection(titleAdapter.getPosition(staffProfileModel.getTitle()));

        ArrayAdapter genderAdapter = (ArrayAdapter) spinnerGender.getAdapter();
        spinnerGender.setSelection(genderAdapter.getPosition(staffProfileModel.getGender()));

        ArrayAdapter slotDurationAdapter = (ArrayAdapter) spinnerSlotDuration.getAdapter();
        // A null slot duration is looked up as an empty string, as in the read-only view.
        spinnerSlotDuration.setSelection(slotDurationAdapter.getPosition(staffProfileModel.getSlotsDuration() != null ? staffProfileModel.getSlotsDuration() : ""));

        ArrayAdapter specialityAdapter = (ArrayAdapter) spinnerSpecialityEhr.getAdapter();
        spinnerSpecialityEhr.setSelection(specialityAdapter.getPosition(staffProfileModel.getSpecialtyEHR()));

        editTextHospitalName.setText(staffProfileModel.getClinic().getHospitalName());
        textViewTitle.setText(staffProfileModel.getTitle());
        editTextFirstName.setText(staffProfileModel.getFirstName());
        editTextMiddleName.setText(staffProfileModel.getMiddleName());
        editTextLastName.setText(staffProfileModel.getLastName());
        editTextLoginIdEmail.setText(staffProfileModel.getEmailID());
        editTextMobile.setText(staffProfileModel.getMobileNumber());
        editTextLandLine.setText(staffProfileModel.getLandlineNumber());
        textViewGender.setText(staffProfileModel.getGender());
        textViewSlotDuration.setText(staffProfileModel.getSlotsDuration() != null ? staffProfileModel.getSlotsDuration() : "");
        textViewSpecialityEhr.setText(staffProfileModel.getSpecialtyEHR());
        editTextSpecialization.setText(staffProfileModel.getSpecialization());
        editTextRegistrationNo.setText(staffProfileModel.getRegistrationNumber());
        editTextDegree.setText(staffProfileModel.getDoctorDegree());
        editTextConsultationFees.setText(staffProfileModel.getConsultationFees());

        // A discount that is null or the text "null" leaves the field with whatever text it
        // already holds.
        if (staffProfileModel.getDiscount() != null && !staffProfileModel.getDiscount().equalsIgnoreCase("null")) {
            editTextDiscount.setText(staffProfileModel.getDiscount());
        }
        editTextExperience.setText(staffProfileModel.getExperience());

    }

    /**
     * The up arrow enabled here is handled in onOptionsItemSelected, which finishes the activity.
     */
    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_profile));
    }

    /**
     * Every button and clickable text is routed to this activity's onClick, and the title spinner
     * drives the gender spinner.
     */
    private void initListener() {
        imageViewEditProfilePic.setOnClickListener(this);
        buttonChangePassword.setOnClickListener(this);
        textViewCancel.setOnClickListener(this);
        textViewEdit.setOnClickListener(this);
        textViewSave.setOnClickListener(this);
        buttonChangeAccessCode.setOnClickListener(this);

        spinnerTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // When the user picks a title, the matching gender is selected. The selection made
               // by displayUserProfileEditValues is skipped so the stored gender is kept.
               if(!profileGenderUpdate) {
                   selectGenderForTitle(position);
               }
               // Cleared after every selection, so only the first selection after the flag is set
               // is skipped.
               profileGenderUpdate = false;
           }

           @Override
           public void onNothingSelected(AdapterView<?> parent) {

           }

        });
    }

    /**
     * The position argument is only checked for being non-negative. The gender comes from the
     * selected title's text: CommonFunctions.getGender turns that text into a position in the
     * gender spinner.
     */
    private void selectGenderForTitle( int position){
        if (position >=0){
            int genderPosition = CommonFunctions.getGender(spinnerTitle.getItemAtPosition(spinnerTitle.getSelectedItemPosition()).toString());
            spinnerGender.setSelection(genderPosition);
        }
    }
    /**
     * Position 0 in the gender spinner skips the lookup, and a title position of 0 leaves the
     * title spinner unchanged, so only a positive result changes it.
     */
    private void selectTitleForGender( int position){
        int titlePosition = 0;
        if (position >0){
            titlePosition = CommonFunctions.getTitle(spinnerGender.getItemAtPosition(spinnerGender.getSelectedItemPosition()).toString());

        }
        if(titlePosition > 0){
            spinnerTitle.setSelection(titlePosition);
        }
    }
    

    /**
     * Each cast must match the widget type that the layout declares for that id; a mismatch fails
     * at this point with a ClassCastException.
     */
    private void initViews() {
        imageViewProfilePic = (ImageView) findViewById(R.id.imageViewProfilePic);
        imageViewEditProfilePic = (ImageView) findViewById(R.id.imageViewEditProfilePic);
        buttonChangePassword = (Button) findViewById(R.id.buttonChangePassword);
        buttonChangeAccessCode = (Button) findViewById(R.id.buttonChangeAccessCode);
        textViewEdit = (TextView) findViewById(R.id.textViewEditProfile);
        textViewSave = (TextView) findViewById(R.id.textViewSaveProfile);
        textViewCancel = (TextView) findViewById(R.id.textViewCancel);
        spinnerTitle = (Spinner) findViewById(R.id.spinnerTitle);
        spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
        spinnerSlotDuration = (Spinner) findViewById(R.id.spinnerSlotDuration);
        spinnerSpecialityEhr = (Spinner) findViewById(R.id.spinnerSpecialityEhr);

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewGender = (TextView) findViewById(R.id.textViewGender);
        textViewSlotDuration = (TextView) findViewById(R.id.textViewSlotDuration);
        textViewSpecialityEhr = (TextView) findViewById(R.id.textViewSpecialityEhr);

        editTextHospitalName = (EditText) findViewById(R.id.editTextHospitalName);
        editTextFirstName = (EditText) findViewById(R.id.editTextFirstName);
        editTextMiddleName = (EditText) findViewById(R.id.editTextMiddleName);
        editTextLastName = (EditText) findViewById(R.id.editTextLastName);
        editTextLoginIdEmail = (EditText) findViewById(R.id.editTextLoginIdEmail);
        editTextMobile = (EditText) findViewById(R.id.editTextMobile);
        editTextLandLine = (EditText) findViewById(R.id.editTextLandLine);
        editTextSpecialization = (EditText) findViewById(R.id.editTextSpecialization);
        editTextRegistrationNo = (EditText) findViewById(R.id.editTextRegistrationNo);
        editTextDegree = (EditText) findViewById(R.id.editTextDegree);
        editTextExperience = (EditText) findViewById(R.id.editTextExperience);
        editTextDiscount = (EditText) findViewById(R.id.editTextDiscount);
        editTextConsultationFees = (EditText) findViewById(R.id.editTextFees);

        textViewHospitalName = (TextView) findViewById(R.id.textViewHospitalName);
        textViewFirstName = (TextView) findViewById(R.id.textViewFirstName);
        textViewMiddleName = (TextView) findViewById(R.id.textViewMiddleName);
        textViewLastName = (TextView) findViewById(R.id.textViewLastName);
        textViewLoginIdEmail = (TextView) findViewById(R.id.textViewLoginIdEmail);
        textViewMobile = (TextView) findViewById(R.id.textViewMobile);
        textViewLandLine = (TextView) findViewById(R.id.textViewLandline);
        textViewSpecialization = (TextView) findViewById(R.id.textViewSpecialization);
        textViewRegistrationNo = (TextView) findViewById(R.id.textViewRegistrationNo);
        textViewDegree = (TextView) findViewById(R.id.textViewDegree);
        textViewExperience = (TextView) findViewById(R.id.textViewExperience);
        textViewDiscount = (TextView) findViewById(R.id.textViewDiscount);
        textViewConsultationFees = (TextView) findViewById(R.id.textViewFees);

    }

    /**
     * Installs placeholder adapters so the spinners can be read before the configuration arrives,
     * then shows view mode and starts the configuration request.
     */
    private void setupScreen() {
        // One adapter built from R.array.blank_item is shared by the title, gender and speciality
        // spinners until fillSpinnerList gives each its own.
        ArrayAdapter<CharSequence> titleAdapter = ArrayAdapter.createFromResource(this, R.array.blank_item,R.layout.my_spinner_item);
        titleAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerTitle.setAdapter(titleAdapter);
        spinnerGender.setAdapter(titleAdapter);
        spinnerSpecialityEhr.setAdapter(titleAdapter);

        // The slot-duration choices come from a fixed resource array and are never replaced by the
        // server configuration.
        ArrayAdapter<CharSequence> slotDurationAdapter = ArrayAdapter.createFromResource(this, R.array.slot_duration,R.layout.my_spinner_item);
        spinnerSlotDuration.setAdapter(slotDurationAdapter);

        // Starts in view mode: the read-only texts are shown and every edit field and spinner is
        // hidden.
        showValueFiledFields();
        hideEditFields();
        executeSpinnerService();

    }

    /**
     * Sends the session's organization id as the ClinicID form parameter to
     * GetProfileConfiguration. On success the lists are filled first and the profile is shown
     * second: showing the profile selects spinner items by text, and those items must already be
     * in the new adapters.
     */
    private void executeSpinnerService() {
        Gson gson = new Gson();
        List<NameValuePair> cParams = new ArrayList<NameValuePair>();
        cParams.add(new BasicNameValuePair("ClinicID", PublicObjects.Login.getLoginModel().getOrganizationid()));

        // This request passes form parameters and a null JSON body, which is the reverse of the
        // save request.
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String jsonResponse) {
                // The lists and the profile are filled in while the activity is paused too, so they
                // are there when it resumes; only a destroyed activity drops them.
                if (isDestroyed()) {
                    return;
                }
                // Gson maps the JSON reply onto ProfileConfigurationDataModel; the Title and
                // Gender lists are read from it.
                final ProfileConfigurationDataModel profileConfigurationDataModel = gson.fromJson(jsonResponse, ProfileConfigurationDataModel.class);
                // Both steps run together in one posted Runnable, so nothing can run between
                // filling the lists and selecting the stored values.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        fillSpinnerList(profileConfigurationDataModel);
                        displayUserProfile();
                    }
                });
            }

            @Override
            public void onFail(String message) {
                // Unlike a success, a failure that arrives while the activity is paused is dropped
                // and shows no dialog.
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, message);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }

        }, "GetProfileConfiguration", null, cParams);
    }

    /**
     * Turns each configuration list into plain strings and installs a new adapter for the title,
     * gender and speciality spinners. Replacing an adapter drops the old selection, so
     * displayUserProfileEditValues must run after this. The degree field's editor action is
     * attached here as well, so it only works once the configuration has arrived.
     */
    private void fillSpinnerList(ProfileConfigurationDataModel profileConfiguration){
        List<Title> titleList = profileConfiguration.getTitle();
        List<String> titleStringList = new ArrayList<>();
        for (Title title:
             titleList) {
            String value = title.getValue();
            titleStringList.add(value);
        }

        // The spinners show each Title's and Gender's value text; that same text is what Save
        // sends and what the stored profile must match to be selected.
        ArrayAdapter titleAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, titleStringList);
        spinnerTitle.setAdapter(titleAdapter);

        List<Gender> genderList = profileConfiguration.getGender();
        List<String> genderStringList = new ArrayList<>();
        for (Gender gender:
                genderList){
            String value = gender.getValue();
            genderStringList.add(value);
        }

        ArrayAdapter genderAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, genderStringList);
        spinnerGender.setAdapter(genderAdapter);

        // The speciality list is passed to the adapter as it is, without copying.
        ArrayAdapter specialityAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, profileConfiguration.getSpeciality());
        spinnerSpecialityEhr.setAdapter(specialityAdapter);

        // Java binds && tighter than ||, so the condition below is (a non-null Enter key event) or
        // (the Done action).
        editTextDegree.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter on a hardware key or the Done action on the last field submits the form
                // like the Save button. A hardware Enter comes as key down and key up and saves once.
                if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE){
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        textViewSave.callOnClick();
                    }
                    // Returning true consumes both the key-down and the key-up events, so the
                    // field does nothing else with that Enter.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * View mode: Edit is visible, and Save, Cancel and the picture-edit icon are hidden. Always
     * used together with hideEditFields, and the two must cover the same widgets as their
     * counterparts.
     */
    private void showValueFiledFields() {
        textViewEdit.setVisibility(View.VISIBLE);
        textViewSave.setVisibility(View.GONE);
        textViewCancel.setVisibility(View.GONE);
        imageViewEditProfilePic.setVisibility(View.GONE);

        textViewHospitalName.setVisibility(View.VISIBLE);
        textViewTitle.setVisibility(View.VISIBLE);
        textViewFirstName.setVisibility(View.VISIBLE);
        textViewMiddleName.setVisibility(View.VISIBLE);
        textViewLastName.setVisibility(View.VISIBLE);
        textViewLoginIdEmail.setVisibility(View.VISIBLE);
        textViewMobile.setVisibility(View.VISIBLE);
        textViewLandLine.setVisibility(View.VISIBLE);
        textViewGender.setVisibility(View.VISIBLE);
        textViewSlotDuration.setVisibility(View.VISIBLE);
        textViewSpecialityEhr.setVisibility(View.VISIBLE);
        textViewSpecialization.setVisibility(View.VISIBLE);
        textViewRegistrationNo.setVisibility(View.VISIBLE);
        textViewDegree.setVisibility(View.VISIBLE);
        textViewExperience.setVisibility(View.VISIBLE);
        textViewDiscount.setVisibility(View.VISIBLE);
        textViewConsultationFees.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every field and spinner that showEditFields makes visible; the two lists must stay the
     * same.
     */
    private void hideEditFields(){
        editTextHospitalName.setVisibility(View.GONE);
        spinnerTitle.setVisibility(View.GONE);
        editTextFirstName.setVisibility(View.GONE);
        editTextMiddleName.setVisibility(View.GONE);
        editTextLastName.setVisibility(View.GONE);
        editTextLoginIdEmail.setVisibility(View.GONE);
        editTextMobile.setVisibility(View.GONE);
        editTextLandLine.setVisibility(View.GONE);
        spinnerGender.setVisibility(View.GONE);
        spinnerSlotDuration.setVisibility(View.GONE);
        spinnerSpecialityEhr.setVisibility(View.GONE);
        editTextSpecialization.setVisibility(View.GONE);
        editTextRegistrationNo.setVisibility(View.GONE);
        editTextDegree.setVisibility(View.GONE);
        editTextConsultationFees.setVisibility(View.GONE);
        editTextExperience.setVisibility(View.GONE);
        editTextDiscount.setVisibility(View.GONE);
    }

    /**
     * Edit mode: Save, Cancel and the picture-edit icon appear, and every read-only text is
     * hidden.
     */
    private void hideValueFiledFields() {
        textViewEdit.setVisibility(View.GONE);
        textViewSave.setVisibility(View.VISIBLE);
        textViewCancel.setVisibility(View.VISIBLE);
        imageViewEditProfilePic.setVisibility(View.VISIBLE);

        textViewHospitalName.setVisibility(View.GONE);
        textViewTitle.setVisibility(View.GONE);
        textViewFirstName.setVisibility(View.GONE);
        textViewMiddleName.setVisibility(View.GONE);
        textViewLastName.setVisibility(View.GONE);
        textViewLoginIdEmail.setVisibility(View.GONE);
        textViewMobile.setVisibility(View.GONE);
        textViewLandLine.setVisibility(View.GONE);
        textViewGender.setVisibility(View.GONE);
        textViewSlotDuration.setVisibility(View.GONE);
        textViewSpecialityEhr.setVisibility(View.GONE);
        textViewSpecialization.setVisibility(View.GONE);
        textViewRegistrationNo.setVisibility(View.GONE);
        textViewDegree.setVisibility(View.GONE);
        textViewExperience.setVisibility(View.GONE);
        textViewDiscount.setVisibility(View.GONE);
        textViewConsultationFees.setVisibility(View.GONE);
    }

    /**
     * Shows the edit widgets, which already hold the stored values set by
     * displayUserProfileEditValues.
     */
    private void showEditFields() {
        editTextHospitalName.setVisibility(View.VISIBLE);
        spinnerTitle.setVisibility(View.VISIBLE);
        editTextFirstName.setVisibility(View.VISIBLE);
        editTextMiddleName.setVisibility(View.VISIBLE);
        editTextLastName.setVisibility(View.VISIBLE);
        editTextLoginIdEmail.setVisibility(View.VISIBLE);
        editTextMobile.setVisibility(View.VISIBLE);
        editTextLandLine.setVisibility(View.VISIBLE);
        spinnerGender.setVisibility(View.VISIBLE);
        spinnerSlotDuration.setVisibility(View.VISIBLE);
        spinnerSpecialityEhr.setVisibility(View.VISIBLE);
        editTextSpecialization.setVisibility(View.VISIBLE);
        editTextRegistrationNo.setVisibility(View.VISIBLE);
        editTextDegree.setVisibility(View.VISIBLE);
        editTextConsultationFees.setVisibility(View.VISIBLE);
        editTextExperience.setVisibility(View.VISIBLE);
        editTextDiscount.setVisibility(View.VISIBLE);
    }

    /**
     * Edit only switches visibility, because the edit fields were filled when the profile was
     * displayed. Save stays in edit mode until the user confirms the success dialog.
     */
    @Override
    public void onClick(View v) {

        if (v == buttonChangePassword) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivity(intent);
        } else if (v == buttonChangeAccessCode) {
            Intent intent = new Intent(this, ChangeAccessCodeActivity.class);
            startActivity(intent);
        } else if (v == imageViewEditProfilePic) {
            selectImage();
        } else if (v == textViewEdit) {
            showEditFields();
            hideValueFiledFields();
        } else if (v == textViewCancel) {
            KeyboardUtils.hide_keyboard(this);
            displayUserProfile();
            showValueFiledFields();
            hideEditFields();
        }
        else if (v == textViewSave) {
            // Validation runs first inside this call; if a check fails, focus moves to the bad
            // field and nothing is sent.
            executeProfileEditService();
        }
    }

    /**
     * The toolbar home arrow finishes the activity; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                gotoBackScreen();
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }

        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void gotoBackScreen() {
        finish();
    }

    @Override
    protected void onPause() {
        // Cleared before the keyboard is hidden and the activity pauses, so a failure reply arriving
        // from now on is ignored.
        IS_ACTIVITY_EXIST = false;
        KeyboardUtils.hide_keyboard(this);
        super.onPause();
    }

    /**
     * Set after super.onResume, so failure replies are shown again once the screen is back in
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IS_ACTIVITY_EXIST = true;
    }

    /**
     * Shows the three picture choices and handles each one in the dialog callback. Choices are
     * matched by their text: the first two against string resources and the third against a
     * literal, so changing a label means changing its comparison too.
     */
    private void selectImage() {
        final CharSequence[] options = {getResources().getString(R.string.take_photo), getResources().getString(R.string.choose_from_gallery), "Remove Profile Picture"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.add_photo_dialog_title));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // chkPermissionStartCamera sets the flag before returning, but a permission
                // request is answered later. When the permission is missing, the flag is false
                // here and the camera is opened from onRequestPermissionsResult instead.
                if (options[item].equals(getResources().getString(R.string.take_photo))) {
                    chkPermissionStartCamera();
                    // Without the storage permission the check asks for it and the toast shows;
                    // granting it opens the camera, and once granted, Take photo opens it at once.
                    if (CAMERA_PERMISSION_GRANTED) {

                        // The camera gets a file URI on external storage as its output target,
                        // instead of returning a thumbnail in the result.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its capture to this fixed file name; onActivityResult
                        // looks for the same name and the permission result passes it too, so all
                        // must change together.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp2.jpg")));
                        startActivityForResult(intent, REQUEST_PHOTO_CLICK_CAMERA);
                    } else {
                        Toast.makeText(context, "Access storage permission not granted", Toast.LENGTH_LONG).show();
                    }

                } else if (options[item].equals(getResources().getString(R.string.choose_from_gallery))) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 leads to the gallery branch of onActivityResult.
                    startActivityForResult(intent, 2);
                } else if (options[item].equals("Remove Profile Picture")) {
                    // Works only when a profile is loaded; the blank image for the gender is drawn
                    // and encoded as though it were a new photo.
                    if(staffProfileModel != null){
                        int resId;
                        if(staffProfileModel.getGender().equalsIgnoreCase("male")){
                            resId = R.drawable.profile_blank_male;
                        } else {
                            resId = R.drawable.profile_blank_female;
                        }
                        Bitmap placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                        bitmapEditedBitmap = placeholderBitmap;
                        imageViewProfilePic.setImageBitmap(placeholderBitmap);
                        // The Base64 of the placeholder is sent on Save as
                        // ProfilePictureByteStream if it is longer than 100 characters, which
                        // replaces the server picture with the blank image.
                        imageBase64String = new Base64Utility().encodeTobase64(placeholderBitmap);
                    }
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.btn_text_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE and stores the result in the static flag. When the
     * permission is missing it also asks for it with REQUEST_PERMISSION_CODE_START_CAMERA, and the
     * answer arrives in onRequestPermissionsResult.
     */
    private void chkPermissionStartCamera() {
        Logger.StaticLogger.dispLog("MyProfile", "check permission ");
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)

                != PackageManager.PERMISSION_GRANTED) {

            CAMERA_PERMISSION_GRANTED = false;
            Logger.StaticLogger.dispLog("MyProfile", "permission not found");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE_START_CAMERA);
        } else {
            CAMERA_PERMISSION_GRANTED = true;

        }

    }

    /**
     * Only the camera permission code is handled; the result for any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE_START_CAMERA: {
                // An empty grantResults array, which means the request was interrupted, is treated
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Running the check again sets the static flag to true, so later Take photo
                    // choices open the camera at once.
                    chkPermissionStartCamera();
                    // Go on to the camera that Take photo asked the permission for.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp2.jpg")));
                    startActivityForResult(intent, REQUEST_PHOTO_CLICK_CAMERA);

                } else {
                    new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, "Please grant permission to access storage for take photo from camera.");
                }
                return;
            }
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled camera or picker, are ignored and leave
     * the current picture unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CALENDER) {
                int year = data.getIntExtra("year", 2017);
                int month = data.getIntExtra("month", 1);
                int day = data.getIntExtra("day", 1);
                String selectedDate = year + "-" + month + "-" + day;
            } else if (requestCode == REQUEST_PHOTO_CLICK_CAMERA) {
                try {
                    Logger.StaticLogger.dispLog("ActivityResult", "Camera Request. Directory address=" + Environment.getExternalStorageDirectory());

                    // Searches the external storage directory for temp2.jpg. If no file has that
                    // name, f stays the directory itself. Any exception in this block is printed,
                    // and the steps after it are skipped.
                    File f = new File(Environment.getExternalStorageDirectory().toString());
                    if (f != null) {
                        for (File temp : f.listFiles()) {
                            if (temp.getName().equals("temp2.jpg")) {
                                f = temp;
                                break;
                            }
                        }
                    }
                    Uri uri;
                    // f.getAbsoluteFile() is turned into a file URI, and BitmapUtils decodes the
                    // image from that URI.
                    uri = Uri.fromFile(f.getAbsoluteFile());
                    bitmap = new BitmapUtils().decodeBitmap(uri, getBaseContext());
                    // The circular version is shown, while the full decoded bitmap is what gets
                    // encoded for upload.
                    bitmapEditedBitmap = new BitmapUtils().getCircularBitmap(bitmap);
                    imageViewProfilePic.setImageBitmap(bitmapEditedBitmap);
                    imageBase64String = new Base64Utility().encodeTobase64(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                // The gallery returns a content URI in the result data.
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                // query can return null for some providers; the close in finally runs even when
                // reading the column fails.
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                // The looked-up path is read and discarded; decoding works from the content URI
                // instead, so a provider without the column or a failed read does not stop it.
                try {
                    c.moveToFirst();
                    c.getString(c.getColumnIndex(filePath[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    c.close();
                }
                try {
                    bitmap = new BitmapUtils().decodeBitmap(selectedImage, getBaseContext());
                    bitmapEditedBitmap = new BitmapUtils().getCircularBitmap(bitmap);
                    imageViewProfilePic.setImageBitmap(bitmapEditedBitmap);
                    imageBase64String = new Base64Utility().encodeTobase64(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                // Reads a bitmap from the "data" extra, crops it with getCroppedBitmap and a value
                // of 100, shows the cropped copy and encodes the uncropped bitmap.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    try {
                        bitmap = extras.getParcelable("data");
                        bitmapEditedBitmap = new BitmapUtils().getCroppedBitmap(bitmap, 100);
                        imageViewProfilePic.setImageBitmap(bitmapEditedBitmap);
                        imageBase64String = new Base64Utility().encodeTobase64(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Runs isValidFields, which also fills the member values, then builds the JSON body and posts
     * it to UpdateDoctorProfile. The reply is stored as the new session profile.
     */
    private void executeProfileEditService() {
        KeyboardUtils.hide_keyboard(this);
        if (isValidFields()) {

            JSONObject requestParams = new JSONObject();
            try {
                // The record id and the email come from the stored profile, not from the form, so
                // text typed into the email field is not sent.
                requestParams.put("DoctorRecordId", staffProfileModel.getDoctorRecordId());
                requestParams.put("Title", userTitle);
                requestParams.put("FirstName", userFirstName);
                requestParams.put("MiddleName", userMiddleName);
                requestParams.put("LastName", userLastName);
                requestParams.put("EmailID", staffProfileModel.getEmailID());
                requestParams.put("MobileNumber", userMobile);
                requestParams.put("LandlineNumber", userLandline);
                requestParams.put("Gender", userGender);
                requestParams.put("SlotsDuration", slotDuration);
                requestParams.put("SpecialtyEHR", specialityEhr);
                requestParams.put("Specialization", specialisation);
                requestParams.put("RegistrationNumber", registrationNo);
                requestParams.put("DoctorDegree", degree);
                requestParams.put("ConsultationFees", consultationFees);
                requestParams.put("Discount", discount);
                requestParams.put("Experience", experience);
                // A picture is uploaded as Base64 only when the string is longer than 100
                // characters; in every other case the current picture URL is sent back as it is.
                if (imageBase64String != null && imageBase64String.length() > 100) {
                    requestParams.put("ProfilePictureByteStream", imageBase64String);
                }
                else {
                    requestParams.put("ProfilePicture", staffProfileModel.getProfilePicture());

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            api = new Api(context, new ApiListener() {
                @Override
                public void onSuccess(String jsonResponse) {
                    // The profile is saved on the server: applied while paused too, dropped only
                    // when the activity is gone.
                    if (isDestroyed()) {
                        return;
                    }
                    Gson gson = new Gson();
                    // The reply is parsed as a full StaffProfileModel and replaces the profile
                    // held in the session.
                    StaffProfileModel data = gson.fromJson(jsonResponse, StaffProfileModel.class);
                    saveStaffProfile(PublicObjects.Login.getLoginModel(), data);
                    // Updates MainActivity's static header views directly. The full name is
                    // trimmed and its leading spaces removed, so an empty middle name leaves no
                    // gap at the start.
                    MainActivity.textViewUserName.setText(CommonFunctions.removeLeadingSpaces(CommonFunctions.getUserFullName(PublicObjects.Login.getLoginModel()).trim()));
                    // The header image changes only when a new or placeholder picture was set
                    // during this visit.
                    if (bitmapEditedBitmap != null && imageBase64String.length() > 1) {
                        MainActivity.imageViewProfilePic.setImageBitmap(bitmapEditedBitmap);
                    }

                    // Until OK is pressed, staffProfileModel still holds the old profile. OK
                    // returns to view mode and reloads the screen from the newly saved session
                    // profile.
                    new MyCustom_AlertDialog().pop_Alert_Custom_CallBack(context, getString(R.string.msg_profile_edit_confirmation), false, getString(R.string.btn_text_ok), null, new DialogListener() {
                        @Override
                        public void onYes() {
                            showValueFiledFields();
                            hideEditFields();
                            staffProfileModel = PublicObjects.Login.getLoginModel().getStaffProfileModel();
                            displayUserProfile();
                        }

                        @Override
                        public void onNo() {

                        }
                    });

                }

                @Override
                public void onFail(String message) {
                    // A failure that arrives while paused is dropped, the same as in the
                    // configuration request.
                    if (!IS_ACTIVITY_EXIST) {
                        return;
                    }
                    new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, message);
                }

                @Override
                public void onException() {
                    if (!IS_ACTIVITY_EXIST) {
                        return;
                    }
                    new MyCustom_AlertDialog().networkErrorMsg(context, false);
                }

            }, "UpdateDoctorProfile", requestParams,null);
        }

    }

    /**
     * Changes the login model in place and then sets it back, so readers of PublicObjects.Login
     * get the new profile from then on.
     */
    private void saveStaffProfile(LoginDataModel loginModel, StaffProfileModel staffProfileModel){
        loginModel.setStaffProfileModel(staffProfileModel);
        PublicObjects.Login.setLoginModel(loginModel);
    }

    /**
     * An empty or blank value is valid and becomes 0 on save. Non-empty text must parse as a whole
     * number in 0..100; for example "15" passes and "150" fails, and so does text that is not an
     * integer, such as "12.5".
     */
    public static boolean isValidDiscount(String value){
        // Input is trimmed before parsing, so " 07 " becomes 7 and passes. Integer.parseInt also
        // accepts a leading sign, so "+5" passes and "-3" fails the range check.
        if(value.trim().length() >= 1){
            int discVal;
            try {
                discVal = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return false;
            }
            if(discVal >= 0 && discVal <= 100){
                return true;
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * A discount of 1 or more requires a fee to be entered; a zero or empty discount allows an
     * empty fee. An invalid discount is left to isValidDiscount.
     */
    private boolean isValidFees(){
        // The && conditions run in order, so Integer.parseInt is reached only after
        // isValidDiscount has confirmed a whole number and cannot throw here. A discount of "10"
        // with an empty fee returns false; a discount of "0" with an empty fee returns true.
        if(editTextDiscount.getText().toString().trim().length() >= 1 && isValidDiscount(editTextDiscount.getText().toString()) && Integer.parseInt(editTextDiscount.getText().toString().trim()) >= 1 && editTextConsultationFees.getText().toString().trim().length() < 1){
            return false;
        }
        return true;
    }

    /**
     * Runs the checks in order and stops at the first failure: it focuses that field, shows the
     * error and returns false. Only after every check passes are the member values filled, so
     * those values are never partly updated. The spinners lose focus first so that the focus moves
     * to the failing field.
     */
    private boolean isValidFields() {
        spinnerTitle.clearFocus();
        spinnerGender.clearFocus();
        spinnerSlotDuration.clearFocus();
        spinnerSpecialityEhr.clearFocus();
        // The first name is required; the middle and last names are checked only when they are not
        // empty.
        if (editTextFirstName.getText().toString().trim().length() < 1) {
            editTextFirstName.requestFocus();
            editTextFirstName.setError("Please enter full name");
            return false;
        }
        else if (!ValidationUtil.isValidAlphabets(editTextFirstName.getText().toString().trim())) {
            editTextFirstName.requestFocus();
            editTextFirstName.setError("Please enter valid full name");
            return false;
        }
        else if (editTextMiddleName.getText().toString().trim().length() >= 1 &&
                 !ValidationUtil.isValidAlphabets(editTextMiddleName.getText().toString().trim())) {
            editTextMiddleName.requestFocus();
            editTextMiddleName.setError("Please enter valid middle name");
            return false;
        }
        else if (editTextLastName.getText().toString().trim().length() >= 1 &&
                 !ValidationUtil.isValidAlphabets(editTextLastName.getText().toString().trim())) {
            editTextLastName.requestFocus();
            editTextLastName.setError("Please enter valid last name");
            return false;
        }
        else if (editTextMobile.getText().toString().trim().length() < 1 &&
                 editTextLandLine.getText().toString().trim().length() < 1) {
            // At least one of the mobile and landline numbers is required. This case shows a
            // dialog rather than a field error, because it concerns both fields.
            editTextMobile.requestFocus();
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.mobile_landline_number_err_msg));
            return false;
        }
        else if (editTextMobile.getText().toString().trim().length() >= 1 &&
                 !ValidationUtil.isValidMobileNumber(editTextMobile.getText().toString().trim())) {
            editTextMobile.requestFocus();
            editTextMobile.setError(getString(R.string.invalid_mobile_number_err_msg));
            return false;
        }
        else if (editTextLandLine.getText().toString().trim().length() >= 1 &&
               !ValidationUtil.isValidMobileNumber(editTextLandLine.getText().toString().trim())) {
          // The landline is checked with the same mobile-number rule as the mobile field.
          editTextLandLine.requestFocus();
          editTextLandLine.setError(getString(R.string.land_line_number_err_msg));
          return false;
        }
        else if (!isValidFees()){
            // The fee check runs before the discount check. An invalid discount passes isValidFees
            // and is then reported by the next check.
            editTextConsultationFees.requestFocus();
            editTextConsultationFees.setError(getString(R.string.enter_fees));
            return false;
        }
        else if (!isValidDiscount(editTextDiscount.getText().toString())){
            editTextDiscount.requestFocus();
            editTextDiscount.setError(getString(R.string.invalid_discount_err_msg));
            return false;
        }

        // getSelectedItem has a value to return because setupScreen or fillSpinnerList has given
        // every spinner an adapter.
        userTitle = spinnerTitle.getSelectedItem().toString();
        // Trimmed and then passed through removeLeadingSpaces before capitalizing, so "  ravi" is
        // sent as "Ravi".
        userFirstName = CommonFunctions.removeLeadingSpaces(editTextFirstName.getText().toString().trim());
        userMiddleName = CommonFunctions.removeLeadingSpaces(editTextMiddleName.getText().toString().trim());
        userLastName = CommonFunctions.removeLeadingSpaces(editTextLastName.getText().toString().trim());
        // Only the first character is upper-cased, and an empty middle or last name stays empty.
        userFirstName = StringUtils.capitalize(userFirstName);
        userMiddleName = StringUtils.capitalize(userMiddleName);
        userLastName = StringUtils.capitalize(userLastName);

        userMobile = editTextMobile.getText().toString().trim();
        userLandline = editTextLandLine.getText().toString().trim();
        // Gender, slot duration and speciality are sent as the exact text of the selected item.
        userGender = spinnerGender.getSelectedItem().toString();
        slotDuration = spinnerSlotDuration.getSelectedItem().toString();
        experience = CommonFunctions.removeLeadingSpaces(editTextExperience.getText().toString().trim());
        consultationFees = CommonFunctions.removeLeadingSpaces(editTextConsultationFees.getText().toString().trim());
        // Empty or blank text means no discount, which is sent as 0; isValidDiscount has already
        // limited a filled value to 0..100.
        if (editTextDiscount.getText().toString().trim().length() >= 1) {
            // This cannot throw, because isValidDiscount has already parsed the same trimmed text.
            // For example, "25" is sent as 25.
            discount = Integer.parseInt(editTextDiscount.getText().toString().trim());
        }
        else {
            discount = 0;

        }

        // The remaining text fields are trimmed and sent as typed, and may be empty.
        specialityEhr = spinnerSpecialityEhr.getSelectedItem().toString();
        specialisation = editTextSpecialization.getText().toString().trim();
        registrationNo = editTextRegistrationNo.getText().toString().trim();
        degree = editTextDegree.getText().toString().trim();
        return true;
    }

}
