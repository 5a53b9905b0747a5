/*
 * Lets a logged-in user replace their password, reusing the layout of the access code screen.
 * onCreate sets up the toolbar, relabels the three fields, resizes a footer spacer when the
 * keyboard shows or hides, and wires the buttons. Submit, by button or by Enter/Done on the
 * confirm field, validates the input, keeps the trimmed old and new passwords in fields, and sends
 * them with device details as a JSON request. On success a dialog's OK saves the new password on
 * its own and inside the stored login JSON, then closes the screen. Failures raise an alert only
 * while the screen is resumed.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.callback.DialogListener;
import com.dalmeza.appointment.common.PublicConstants;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.PersistanceStore;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is used for change password
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private Button buttonSubmit, buttonCancel;
    private EditText editTextCurrentPassword, editTextNewPassword, editTextConfirmPassword;
    private TextView textViewCurrentPassword, textViewNewPassword, textViewConfirmPassword;
    private Context context;
    /**
     * Filled only when validation passes, trimmed; the request and the OK handler both read them.
     */
    private String userCurrentPassword, userNewPassword;
    private Api api;
    /**
     * True between onResume and onPause; it keeps the failure callbacks from raising alerts while
     * the screen is in the background.
     */
    private Boolean IS_ACTIVITY_EXIST = true;


    /**
     * It is used for initialize the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        context = this;
        IS_ACTIVITY_EXIST = true;
        setupToolbar();
        initViews();
        initListener();
    }


    /**
     * It is used for setup toolbar
     */
    private void setupToolbar() {
        // The action bar is dereferenced without a null check, so the theme must provide one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_change_password));
    }


    /**
     * It is used for initialize the views
     */
    private void initViews() {
        textViewCurrentPassword = (TextView) findViewById(R.id.textViewOld);
        textViewNewPassword = (TextView) findViewById(R.id.textViewNew);
        textViewConfirmPassword = (TextView) findViewById(R.id.textViewConfirm);

        editTextCurrentPassword = (EditText) findViewById(R.id.editTextOld);
        editTextNewPassword = (EditText) findViewById(R.id.editTextNew);
        editTextConfirmPassword = (EditText) findViewById(R.id.editTextConfirm);

        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);

        // This runs after the lookups above, because both called methods use the fields found
        // there.
        setUpInitialScreens();

        setupKeyBoardListener();  // setup keyboard listen
    }


    /**
     * It is used for setup view at start time of the activity
     */
    private void setUpInitialScreens() {

        // Set title
        textViewCurrentPassword.setText("Old Password" + "*");
        textViewNewPassword.setText("New Password" + "*");
        textViewConfirmPassword.setText("Confirm Password" + "*");


        // Set hint
        editTextCurrentPassword.setHint("Old Password");
        editTextNewPassword.setHint("New Password");
        editTextConfirmPassword.setHint("Confirm Password");


        // Only the last field triggers submit from the keyboard; the other fields keep their
        // default editor actions.
        editTextConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // submit on enter / done; a hardware Enter comes as key down and key up, and submits once
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        buttonSubmit.callOnClick();
                    }

                    // Reporting both the key down and the key up of Enter as handled keeps the key
                    // up from reaching default handling after submit has run.
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * It is used for setup keyboard listener
     */
    private void setupKeyBoardListener() {

        View rootView = findViewById(R.id.activityChangePassword); // For check keyboard open

        final TextView textViewFooterMargin = (TextView) findViewById(R.id.textViewFooterMargin);

        // While the keyboard is visible, the spacer takes the keyboard height in pixels; once it
        // hides, the spacer returns to 10 pixels. Its width stays at 50 pixels.
        new KeyboardUtils().keyboardListener(this, rootView, new KeyboardUtils.KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(Boolean isShow, int keyboardHeight) {

                if (isShow) {
                    // show
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, keyboardHeight);
                    textViewFooterMargin.setLayoutParams(params);
                } else {
                    // hide
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, 10);
                    textViewFooterMargin.setLayoutParams(params);
                }

            }
        });
    }


    /**
     * It is used for init  button click event listener
     */
    private void initListener() {
        buttonSubmit.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
    }


    /**
     * It is used for handle click event
     */
    @Override
    public void onClick(View view) {
        // Buttons are compared by reference; clicks from any other view do nothing.
        if (view == buttonSubmit) {
            actionOnSubmit();
        } else if (view == buttonCancel) {
            gotoBackScreen();
        }
    }


    /**
     * It is used for handle toolbar back button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow closes the screen in the same way as Cancel.
        if (id == android.R.id.home) {
            gotoBackScreen();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * It is used for handle back screen
     */
    private void gotoBackScreen() {
        finish();
    }


    /**
     * It is used for change activity pause status
     */
    @Override
    protected void onPause() {
        // The flag is cleared before the superclass pause, so later failure callbacks stay silent.
        IS_ACTIVITY_EXIST = false;
        KeyboardUtils.hide_keyboard(this); // Hide keyboard if needed
        super.onPause();
    }


    /**
     * It is used for change activity pause status
     */
    @Override
    protected void onResume() {
        super.onResume();
        IS_ACTIVITY_EXIST = true;
    }


    /**
     * It is used for handle submit button action
     */
    private void actionOnSubmit() {
        KeyboardUtils.hide_keyboard(this);

        // A failed validation sends nothing and leaves both password fields as they were set by
        // the last successful check.
        if (checkFieldValidation()) {
            JSONObject jsonObject = new JSONObject();
            // If any put throws, the request is skipped and the exception is only printed.
            try {
                // The user record id is taken from the login model in PublicObjects, which must be
                // set before this screen is used.
                jsonObject.put("UserRecordId", PublicObjects.Login.getLoginModel().getDemRecordIdRef());
                jsonObject.put("OldPassword", userCurrentPassword);

                jsonObject.put("NewPassword", userNewPassword);

                jsonObject.put("MACAddress", CommonFunctions.deviceDetails().getMacAddress());
                jsonObject.put("ModelNo", CommonFunctions.deviceDetails().getModelNumber());
                jsonObject.put("OSVersion", CommonFunctions.deviceDetails().getOsVersion());
                jsonObject.put("RequestFrom", "Android");

                executeChangePasswordApi(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * It is used for call change password api
     */
    private void executeChangePasswordApi(JSONObject jsonObject) {

        // The "ChangePassword" endpoint name and the body define the request; the outcome is
        // delivered to the listener methods below.
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String message) {

                // the change is made on the server: applied while paused too, dropped only when the screen is gone
                if (isDestroyed()) {
                    return;
                }

                pop_Alert_changePassword();


            }

            @Override
            public void onFail(String message) {
                // Unlike onSuccess, this returns as soon as the screen is paused; when it
                // continues, it shows the server's message as given.
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                MyCustom_AlertDialog myCustom_alertDialog = new MyCustom_AlertDialog();

                myCustom_alertDialog.pop_Alert_Custom_Message(context, message);
            }

            @Override
            public void onException() {

                // Exceptions from the call show a generic network error alert, under the same
                // paused check.
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }

                MyCustom_AlertDialog myCustom_alertDialog = new MyCustom_AlertDialog();

                myCustom_alertDialog.networkErrorMsg(context, false);
            }
        }, "ChangePassword", jsonObject, null);
    }


    /**
     * It is used for popup message with call back action
     */
    private void pop_Alert_changePassword() {
        MyCustom_AlertDialog myCustom_alertDialog = new MyCustom_AlertDialog();
        // The dialog offers only OK, and onNo is empty, so persistence and closing depend on onYes
        // alone.
        myCustom_alertDialog.pop_Alert_Custom_CallBack(context, getString(R.string.msg_password_change_confirmation), false, getString(R.string.btn_text_ok), null, new DialogListener() {
            @Override
            public void onYes() {

                // The separate password entry is saved before the JSON check, so it is updated
                // even when no login JSON is stored.
                PersistanceStore.saveLoginPwd(ChangePasswordActivity.this, userNewPassword);


                // With no stored login JSON there is nothing to rewrite, and the screen simply
                // closes.
                if (!"".equalsIgnoreCase(PersistanceStore.readLoginJson(context))) {

                    try {

                        // If the stored text does not parse, or a key is missing, the
                        // JSONException is printed; the login JSON is then left unchanged, but the
                        // screen still closes.
                        JSONObject jsonObject = new JSONObject((PersistanceStore.readLoginJson(context)));

                        // A new object holding exactly eight keys replaces the stored one: only
                        // Password takes the new value, and the email, indexes and access code
                        // values are copied as read.
                        JSONObject loginJson = new JSONObject();


                        try {
                            loginJson.put("EmailId", jsonObject.getString("EmailId"));
                            loginJson.put("Password", userNewPassword);
                            loginJson.put("AccessCodeIndex1", jsonObject.getString("AccessCodeIndex1"));
                            loginJson.put("AccessCodeIndex2", jsonObject.getString("AccessCodeIndex2"));
                            loginJson.put("AccessCodeIndex3", jsonObject.getString("AccessCodeIndex3"));

                            loginJson.put("AccessCodeValue1", jsonObject.getString("AccessCodeValue1"));
                            loginJson.put("AccessCodeValue2", jsonObject.getString("AccessCodeValue2"));
                            loginJson.put("AccessCodeValue3", jsonObject.getString("AccessCodeValue3"));

                            PersistanceStore.saveLoginJson(context, loginJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // The screen closes whether or not the login JSON was rewritten.
                finish();
            }

            @Override
            public void onNo() {

            }
        });
    }


    /**
     * It is used for field validation
     */
    private boolean checkFieldValidation() {
        // Checks stop at the first failure, which focuses that field and sets an error on it. The
        // order is: current empty, new empty, new shorter than MIN_LENGTH_PASSWORD, new equal to
        // current, confirm empty, and confirm not matching new. All comparisons use trimmed text.
        if (editTextCurrentPassword.getText().toString().trim().length() < 1) {
            editTextCurrentPassword.requestFocus();
            editTextCurrentPassword.setError("Please enter current password");

            return false;
        } else if (editTextNewPassword.getText().toString().trim().length() < 1) {
            editTextNewPassword.requestFocus();
            editTextNewPassword.setError("Please enter new password");

            return false;
        } else if (editTextNewPassword.getText().toString().trim().length() < PublicConstants.MIN_LENGTH_PASSWORD) {
            editTextNewPassword.requestFocus();
            editTextNewPassword.setError(getString(R.string.minimum_character_password_err_msg, Byte.toString(PublicConstants.MIN_LENGTH_PASSWORD)));

            return false;
        } else if (editTextNewPassword.getText().toString().trim().equals(editTextCurrentPassword.getText().toString().trim())) {
            editTextNewPassword.requestFocus();
            editTextNewPassword.setError(getString(R.string.same_password_err_msg));

            return false;
        } else if (editTextConfirmPassword.getText().toString().trim().length() < 1) {
            editTextConfirmPassword.requestFocus();
            editTextConfirmPassword.setError("Please enter confirm password");

            return false;
        } else if (!editTextNewPassword.getText().toString().trim().equals(editTextConfirmPassword.getText().toString().trim())) {
            editTextConfirmPassword.requestFocus();
            editTextConfirmPassword.setError(getString(R.string.confirm_password_err_msg));

            return false;
        }

        // These are assigned only after every check has passed, and they are trimmed, so "secret99
        // " is sent and saved as "secret99".
        userCurrentPassword = editTextCurrentPassword.getText().toString().trim();
        userNewPassword = editTextNewPassword.getText().toString().trim();

        return true;
    }

}
