/*
 * Runs the sign-in screen. The user enters an email, a password and three digits of a six-position
 * access code; the three positions are drawn at random each time the screen is created and shown
 * as ordinal labels. A login tap validates the fields, builds a JSON body with the positions, the
 * digits and the app version, and posts it through Api to "UserLogin". A successful reply is
 * parsed with Gson into LoginDataModel, its auth token is kept in PublicVars and PersistanceStore,
 * the credentials and request body are saved off the main thread, and the home screen replaces
 * this task. If PersistanceStore already holds a non-empty id, password, request JSON and token at
 * creation, the screen goes straight to home.
 */
package com.dalmeza.appointment.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.common.PublicVars;
import com.dalmeza.appointment.model.LoginDataModel;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.PersistanceStore;
import com.dalmeza.appointment.utils.ValidationUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextEmail, editTextPassword, editTextValueAccessCode1, editTextValueAccessCode2,
            editTextValueAccessCode3;
    private TextView textViewForgetAccessCode, textViewForgetPassword, textViewTermsCondition, textViewLabelAccessCode1, textViewLabelAccessCode2, textViewLabelAccessCode3;
    private CheckBox checkboxTermsCondition;
    private Button buttonLogin;
    /**
     * Holds the latest login request; executeLoginApi replaces it on every call.
     */
    private Api api;
    private Context context;
    /**
     * Filled by isValidFields (or by checkLoginStatus from saved JSON) and read later by
     * actOnLogin and by the login success callback, which persists the email and password.
     */
    private String userEmail, userPassword, labelAccessCode1, labelAccessCode2
            , labelAccessCode3, valueAccessCode1, valueAccessCode2, valueAccessCode3;
    private boolean termsCondition;
    /**
     * False while paused, true after onCreate and onResume; every Api callback returns at once
     * when it is false, so a reply that lands while paused shows no dialog and opens no screen.
     */
    private Boolean IS_ACTIVITY_EXIST = true;

    /*Positions (1-6) of the three access code digits asked for*/
    int[] accessCodeIndex = new int[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21; the layout flags let the content draw beneath
        // the now transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_login);
        // Starts with the keyboard hidden; setUpScreenInitiate may then show it on purpose when a
        // saved login id prefills the email.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        context = this;
        IS_ACTIVITY_EXIST = true;
        // initViews must come first because initListener and randomNumber both write to the view
        // fields it looks up.
        initViews();
        initListener();
        randomNumber();

        // Auto-login needs all four stored values to be non-empty; if any one reads as "", the
        // user stays on the already prepared form.
        if (!PersistanceStore.readLoginId(context).equalsIgnoreCase("") && !PersistanceStore.readLoginPwd(context).equalsIgnoreCase("")
                && !PersistanceStore.readLoginJson(context).equalsIgnoreCase("") && !PersistanceStore.readLoginAuth(context).equalsIgnoreCase("")) {
            // The saved token is put back into the shared PublicVars field before the home screen
            // opens.
            PublicVars.authToken = PersistanceStore.readLoginAuth(context);
            openHomeScreen();
        }


    }


    /**
     * Replays a saved login: it parses the stored request JSON, restores userEmail and
     * userPassword from its EmailId and Password keys so a success can save them again, and
     * resends the same body, including the previously answered positions. A malformed stored
     * string only prints a stack trace.
     */
    private void checkLoginStatus() {
        if (!PersistanceStore.readLoginJson(context).equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(PersistanceStore.readLoginJson(context));
                userEmail = jsonObject.getString("EmailId");
                userPassword = jsonObject.getString("Password");
                executeLoginApi(jsonObject);
            } catch (JSONException jE) {
                jE.printStackTrace();
            }
        }
    }

    private void initListener() {
        buttonLogin.setOnClickListener(this);
        textViewForgetPassword.setOnClickListener(this);
        textViewForgetAccessCode.setOnClickListener(this);
        textViewTermsCondition.setOnClickListener(this);

        // Auto-advance: as soon as the first box holds a character, focus jumps to the second box.
        editTextValueAccessCode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editTextValueAccessCode1.getText().length() >= 1) {
                    editTextValueAccessCode2.requestFocus();
                }
            }
        });


        // Same rule for the second box, moving focus to the third.
        editTextValueAccessCode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editTextValueAccessCode2.getText().length() >= 1) {
                    editTextValueAccessCode3.requestFocus();
                }
            }
        });


        editTextValueAccessCode3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The third box is the last input, so the keyboard is hidden once it holds a
                // character rather than moving focus on.
                if (s.length() >= 1) {
                    KeyboardUtils.hide_keyboard(LoginActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Runs after the listeners exist, so any focus changes it makes happen with the watchers
        // already in place.
        setUpScreenInitiate();
        setupKeyBoardListener();
    }

    private void setUpScreenInitiate(){
        // Prefills the email only when the saved id is longer than one character, then moves focus
        // to the password and opens the keyboard; otherwise focus starts on the empty email field.
        if(PersistanceStore.readLoginId(context)!=null && PersistanceStore.readLoginId(context).length()>1){
            editTextEmail.setText(PersistanceStore.readLoginId(context));
            editTextPassword.requestFocus();
            KeyboardUtils.show_keyboard(LoginActivity.this);

        }else{
            editTextEmail.requestFocus();
        }
    }
    /**
     * Grows the footer spacer to the keyboard height while the keyboard is open, giving the layout
     * that much extra room, and shrinks it back to 10 when it closes. For example, a 300 px
     * keyboard gives a 50 x 300 spacer. LayoutParams values are in pixels.
     */
    private void setupKeyBoardListener() {
        final View activityRootView = findViewById(R.id.activityLogin);
        final TextView textViewFooterMargin = (TextView) findViewById(R.id.textViewFooterMargin);

        final KeyboardUtils keyboardUtils = new KeyboardUtils();
        keyboardUtils.keyboardListener(LoginActivity.this, activityRootView,
                new KeyboardUtils.KeyboardVisibilityListener() {
                    @Override
                    public void onVisibilityChanged(Boolean isOpen, int keyboardHeight) {
                        if (isOpen) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(50, keyboardHeight);
                            textViewFooterMargin.setLayoutParams(layoutParams);
                        } else {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(50, 10);
                            textViewFooterMargin.setLayoutParams(layoutParams);
                        }
                    }
                }
        );
    }

    private void initViews() {
        editTextEmail = (EditText) findViewById(R.id.editTextEmailId);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        editTextValueAccessCode1 = (EditText) findViewById(R.id.editTextValueAccessCode1);
        editTextValueAccessCode2 = (EditText) findViewById(R.id.editTextValueAccessCode2);
        editTextValueAccessCode3 = (EditText) findViewById(R.id.editTextValueAccessCode3);

        textViewLabelAccessCode1 = (TextView) findViewById(R.id.textViewLabelAccessCode1);
        textViewLabelAccessCode2 = (TextView) findViewById(R.id.textViewLabelAccessCode2);
        textViewLabelAccessCode3 = (TextView) findViewById(R.id.textViewLabelAccessCode3);
        checkboxTermsCondition = (CheckBox) findViewById(R.id.checkboxTermsCondition);

        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        textViewForgetAccessCode = (TextView) findViewById(R.id.textViewForgetAccessCode);
        textViewForgetPassword = (TextView) findViewById(R.id.textViewForgetPassword);
        textViewTermsCondition = (TextView) findViewById(R.id.textViewTermsCondition);
    }


    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause so that callbacks arriving from then on are
        // ignored.
        IS_ACTIVITY_EXIST = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_ACTIVITY_EXIST = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonLogin:
                actOnLogin();
                break;
            case R.id.textViewForgetAccessCode:
                // The "type" extra tells ForgetPasswordActivity which recovery flow to run:
                // "accessCode" or "password".
                openForgotPasswordScreen("accessCode");
                break;
            case R.id.textViewForgetPassword:
                openForgotPasswordScreen("password");
                break;
            case R.id.textViewTermsCondition:
                openTermsConditionPage();
        }
    }
    /**
     * First asks the system for any app that can view the terms URL (from a string resource) as a
     * PDF. If none exists, the ActivityNotFoundException branch opens WebPageActivity with an
     * embedded-viewer URL that wraps the same address, plus a title. Any other failure only shows
     * a toast. The specific catch must come before the general one, or Java rejects it.
     */
    private void openTermsConditionPage(){
        String terms_url= getString(R.string.text_terms_condition_page);
        Uri path = Uri.parse(terms_url);
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(path, "application/pdf");
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(pdfIntent);
        }
        catch(ActivityNotFoundException e) {
            Intent webPageIntent= new Intent(context, WebPageActivity.class);
            webPageIntent.putExtra("website", "http://docs.google.com/gview?embedded=true&url=" + terms_url);
            webPageIntent.putExtra("title", getResources().getString(R.string.title_terms_conditions));
            startActivity(webPageIntent);
        }
        catch (Exception e) {
            Toast.makeText(context, "Unknown error", Toast.LENGTH_SHORT).show();
        }
    }
    private void openForgotPasswordScreen(String forgotType) {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        intent.putExtra("type", forgotType);
        startActivity(intent);
    }

    /**
     * NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, and finishAffinity then closes
     * this screen and the activities below it in the same affinity, so Back cannot return to
     * login. The slide animation applies to that transition.
     */
    private void openHomeScreen() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        ((Activity) context).overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Each slot gets a position from 1 to 6. Math.random() lies in [0,1), so times 6 plus 1 gives
     * [1,7), and the int cast truncates it; for example 0.55 gives 4.3, which becomes 4.
     * uniqueRandomNumber then redraws all three slots if any repeat. The chance of three distinct
     * values is 120/216, about 0.56.
     */
    public void randomNumber() { /* Function to generate 3 different random numbers */
        for (int i = 0; i < accessCodeIndex.length; i++) {
            accessCodeIndex[i] = (int) (Math.random() * 6 + 1);
        }

        Arrays.toString(accessCodeIndex);
        uniqueRandomNumber(accessCodeIndex);

    }

    /**
     * Reads the field rather than its parameter, which is the same array when called from
     * randomNumber. Only three distinct positions reach dispAccessCodeLabel; any repeat starts a
     * fresh draw.
     */
    public void uniqueRandomNumber(int accessCodeIndex[]) {  /* Function for unique three random numbers */
        if (this.accessCodeIndex[0] != this.accessCodeIndex[1] && this.accessCodeIndex[0] != this.accessCodeIndex[2] && this.accessCodeIndex[1] != this.accessCodeIndex[2] && this.accessCodeIndex[2] != this.accessCodeIndex[0]) {
            dispAccessCodeLabel(this.accessCodeIndex);
        } else {
            randomNumber();
        }
    }

    /**
     * Maps positions 1 to 6 to their ordinal text and fills text_access_code_label with it. For
     * example, positions {4,1,6} label the boxes "4th", "1st" and "6th". A value outside 1 to 6
     * would give a null ordinal, but randomNumber only produces 1 to 6.
     */
    public void dispAccessCodeLabel(int[] accessCodeIndex) {
        String ordinal1, ordinal2, ordinal3;

        Map<Integer, String> ordinals = new HashMap<Integer, String>();
        ordinals.put(1, "1st");
        ordinals.put(2, "2nd");
        ordinals.put(3, "3rd");
        ordinals.put(4, "4th");
        ordinals.put(5, "5th");
        ordinals.put(6, "6th");

        ordinal1 = ordinals.get(accessCodeIndex[0]);  //converting value at index 0 to string 1st,2nd, 3rd accordingly
        ordinal2 = ordinals.get(accessCodeIndex[1]);
        ordinal3 = ordinals.get(accessCodeIndex[2]);

        textViewLabelAccessCode1.setText(getString(R.string.text_access_code_label, ordinal1));
        textViewLabelAccessCode2.setText(getString(R.string.text_access_code_label, ordinal2));
        textViewLabelAccessCode3.setText(getString(R.string.text_access_code_label, ordinal3));

    }

    private void actOnLogin() {
        // The Handler takes the looper of the calling thread, here the main thread from onClick,
        // so validation and the request run just after the click handling returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (isValidFields()) {
                    // Each position goes out as a numeric string, for example 4 becomes "4", and
                    // is paired with the digit from the box of the same number, so the server gets
                    // three index/value pairs.
                    labelAccessCode1 = Integer.toString(accessCodeIndex[0]);
                    labelAccessCode2 = Integer.toString(accessCodeIndex[1]);
                    labelAccessCode3 = Integer.toString(accessCodeIndex[2]);

                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("EmailId", userEmail);
                        jsonObject.put("Password", userPassword);
                        jsonObject.put("AccessCodeIndex1", labelAccessCode1);
                        jsonObject.put("AccessCodeIndex2", labelAccessCode2);
                        jsonObject.put("AccessCodeIndex3", labelAccessCode3);
                        jsonObject.put("AccessCodeValue1", valueAccessCode1);
                        jsonObject.put("AccessCodeValue2", valueAccessCode2);
                        jsonObject.put("AccessCodeValue3", valueAccessCode3);

                        try {
                            // If the package lookup fails, the version and DeviceType keys are
                            // left out, but the request is still sent.
                            jsonObject.put("VersionName", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                            jsonObject.put("VersionCode", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                            jsonObject.put("DeviceType", "Android");
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Runs only if every put above succeeded; a JSONException skips the
                        // request and only prints a stack trace.
                        executeLoginApi(jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Sends the body to "UserLogin" as JSON with no form pairs. The token is stored in memory and
     * in PersistanceStore on the calling thread before home opens. The email, password and request
     * body are written on AsyncTask's background executor, and openHomeScreen does not wait for
     * them.
     */
    private void executeLoginApi(final JSONObject jsonObject) {
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String result) {
                if (!IS_ACTIVITY_EXIST) return;

                LoginDataModel loginDataModel = new Gson().fromJson(result, LoginDataModel.class);
                PublicObjects.Login.setLoginModel(loginDataModel);
                PublicVars.authToken = loginDataModel.getAuthToken();
                PersistanceStore.saveLoginAuth(context, loginDataModel.getAuthToken());
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        PersistanceStore.saveLoginId(context, userEmail);
                        PersistanceStore.saveLoginPwd(context, userPassword);
                        PersistanceStore.saveLoginJson(context, jsonObject.toString());
                    }
                });
                openHomeScreen();

            }


            @Override
            public void onFail(String msg) {
                if (!IS_ACTIVITY_EXIST) return;
                // Clearing the stored request JSON makes the four-value auto-login check in
                // onCreate fail next time.
                PersistanceStore.saveLoginJson(context, "");
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, msg);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST) return;
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "UserLogin", jsonObject, null);
    }

    /**
     * Posts the doctor record id from the current login model as a form pair, with no JSON body,
     * to "AcceptTermsCondition". It needs PublicObjects.Login to hold a model with a staff
     * profile. Success opens home; failure logs out locally, then shows the server message.
     */
    private void executeAcceptTermsConditionApi() {
        List<NameValuePair> pair = new ArrayList<>();
        pair.add(new BasicNameValuePair("DoctorID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId()));
        new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String result) {
                if (!IS_ACTIVITY_EXIST) return;
                openHomeScreen();
            }

            @Override
            public void onFail(String msg) {
                if (!IS_ACTIVITY_EXIST) return;
                actionLogout();
                new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, msg);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST) return;
                new MyCustom_AlertDialog().networkErrorMsg(context, false);
            }
        }, "AcceptTermsCondition", null, pair);
    }

    /**
     * Replaces the model with an empty one and clears the stored password and request JSON, so
     * auto-login no longer applies. The login id is kept, so setUpScreenInitiate can still prefill
     * the email.
     */
    private void actionLogout() {
        PublicObjects.Login.setLoginModel(new LoginDataModel());
        PersistanceStore.saveLoginPwd(context, "");
        PersistanceStore.saveLoginJson(context, "");
    }

    /**
     * Copies every field into the member strings that actOnLogin uses; email and password are
     * trimmed, the access code digits are not. Checks run in order, and the first failure focuses
     * its field, shows its own message and returns false, so only one alert appears at a time. For
     * example, an empty email gives blank_login_id, while "abc" passes that check and fails the
     * format check.
     */
    public boolean isValidFields() {
        userEmail = editTextEmail.getText().toString().trim();
        userPassword = editTextPassword.getText().toString().trim();
        valueAccessCode1 = editTextValueAccessCode1.getText().toString();
        valueAccessCode2 = editTextValueAccessCode2.getText().toString();
        valueAccessCode3 = editTextValueAccessCode3.getText().toString();
        termsCondition = checkboxTermsCondition.isChecked();
        if (userEmail.length() < 1) {
            editTextEmail.requestFocus();
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.blank_login_id));
            return false;
        } else if (!ValidationUtil.isValidEmailAddress(editTextEmail.getText().toString().trim())) {
            editTextEmail.requestFocus();
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.invalid_email_err_msg));
            return false;
        } else if (userPassword.isEmpty()) {
            editTextPassword.requestFocus();
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.enter_password));
            return false;
        } else if (valueAccessCode1.isEmpty()) {
            editTextValueAccessCode1.requestFocus();
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.enter_access_code));
            return false;
        } else if (valueAccessCode2.isEmpty()) {
            editTextValueAccessCode2.requestFocus();
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.enter_access_code));
            return false;
        } else if (valueAccessCode3.isEmpty()) {
            editTextValueAccessCode3.requestFocus();
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.enter_access_code));
            return false;
        }else if(!checkboxTermsCondition.isChecked()){
            new MyCustom_AlertDialog().pop_Alert_Custom_Message(context, getString(R.string.terms_condition_err_msg));
            checkboxTermsCondition.requestFocus();
            return false;
        }
        // Reached only when every field is filled, the email passes the format check and the terms
        // box is ticked.
        return true;
    }



}
