/*
 * Screen where a user enters a login email and asks for a reset of either their password or their
 * access code, chosen by the "type" intent extra read in onCreate. onCreate sets the mode flags
 * before setupToolbar titles the bar, then binds views and listeners. Submit validates the field,
 * builds LoginID and Type parameters and hands them to Api under the "ResetPasswordAndAccessCode"
 * name. Api callbacks show the server text or a network error in a custom dialog; a failure only
 * while IS_ACTIVITY_EXIST is true, a success unless the screen is destroyed. Keyboard visibility
 * resizes a footer spacer to the keyboard height.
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
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.PersistanceStore;
import com.dalmeza.appointment.utils.ValidationUtil;
import com.dalmeza.appointment.views.MyCustom_AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editTextEmail;
    private Button buttonSubmit,buttonCancel;
    /**
     * Read by the fail and exception callbacks; false between onPause and onResume, so failures
     * arriving then are dropped instead of being shown as dialogs.
     */
    private Boolean IS_ACTIVITY_EXIST = true;
    private Api api;
    private Context context;
    /**
     * Trimmed email written by isValidFields and read by actOnSubmit; it only holds current input
     * after validation has run.
     */
    private String userEmail;
    /**
     * At most one becomes true; if the extra is missing or matches neither value, both stay false,
     * the toolbar keeps its default title and submit sends nothing even after validation passes.
     */
    private Boolean isForgotPassword = false,isForgotAccessCode= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_activtiy);

        context = this;
        IS_ACTIVITY_EXIST = true;

        // Must run before setupToolbar, which reads these flags; the match ignores case, so
        // "PASSWORD" also selects password mode.
        if(getIntent().getStringExtra("type") != null) {
            if (getIntent().getStringExtra("type").equalsIgnoreCase("password")) {
                isForgotPassword = true;
            } else if (getIntent().getStringExtra("type").equalsIgnoreCase("accessCode")) {
                isForgotAccessCode = true;
            }
        }
        setupToolbar();
        // initViews has to come before initListener, because the listeners are attached to the
        // views found here.
        initViews();
        initListener();
    }


    private void initListener() {
        buttonSubmit.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        setUpScreenInitiate();
        setupKeyBoardListener();
    }

    @Override
    protected void onPause() {
        IS_ACTIVITY_EXIST = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_ACTIVITY_EXIST = true;
    }

    /**
     * Prefills the field with the stored login id when one exists and opens the keyboard; Enter or
     * the Done action routes through buttonSubmit, so the keyboard path gets the same validation
     * as a tap.
     */
    private void setUpScreenInitiate() {
        if (PersistanceStore.readLoginId(context) != null) {
            editTextEmail.setText(PersistanceStore.readLoginId(context));
            KeyboardUtils.show_keyboard(this);
        }

        editTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                // event is null for plain IME actions, so it is checked before its key code is
                // read.
                // A hardware Enter comes as key down and key up; only the key down submits.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        buttonSubmit.callOnClick();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void setupKeyBoardListener() {
        final View view = findViewById(R.id.activityForgotPassword);

        final TextView textViewFooterMargin = (TextView) findViewById(R.id.textViewFooterMargin);

        new KeyboardUtils().keyboardListener(this, view, new KeyboardUtils.KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(Boolean isKeyBoardVisible, int keyboardHeight) {
                LinearLayout.LayoutParams params = null;
                // Width stays 50 while the height follows the keyboard, e.g. a 700-pixel keyboard
                // gives a 50x700 spacer; when hidden it shrinks back to 50x10.
                if (isKeyBoardVisible) {
                    params = new LinearLayout.LayoutParams(50, keyboardHeight);
                    textViewFooterMargin.setLayoutParams(params);
                } else {
                    params = new LinearLayout.LayoutParams(50, 10);
                    textViewFooterMargin.setLayoutParams(params);
                }
            }
        });
    }

    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(isForgotPassword) {
            getSupportActionBar().setTitle(getString(R.string.title_forget_password));
        }else if(isForgotAccessCode){
            getSupportActionBar().setTitle(getString(R.string.title_forget_access_code));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up arrow behaves exactly like Cancel and closes the screen.
            case android.R.id.home:
                gotoBackScreen();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void initViews() {
        editTextEmail = (EditText) findViewById(R.id.editTextEmailId);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);
    }

    @Override
    public void onClick(View v) {
        // Compared by reference against the two bound buttons; clicks from any other view are
        // ignored.
        if (v == buttonSubmit) {
            actOnSubmit();
        } else if (v == buttonCancel) {
            gotoBackScreen();
        }
    }

    private void actOnSubmit() {
        if (isValidFields()) {
            List<NameValuePair> paramaters = new ArrayList<NameValuePair>();
            paramaters.add(new BasicNameValuePair("LoginID", userEmail));

            if (isForgotPassword) {
                paramaters.add(new BasicNameValuePair("Type", "ResetPassword"));
                executeForgotPasswordApi(paramaters);
            } else if (isForgotAccessCode) {
                paramaters.add(new BasicNameValuePair("Type", "ResetAccessCode"));
                executeForgotAccessCodeApi(paramaters);
            }
        }
    }


    /**
     * Passes the endpoint name, a null argument and the parameters to the Api constructor; the api
     * field keeps only the latest instance. The fail and exception callbacks first check
     * IS_ACTIVITY_EXIST so no error dialog is opened on a paused screen; the reset is done on the
     * server, so its answer is shown unless the screen is destroyed.
     */
    private void executeForgotPasswordApi(List<NameValuePair> paramaters) {
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String responseStr) {
                if (isDestroyed())
                    return;

                MyCustom_AlertDialog alert = new MyCustom_AlertDialog();
                alert.pop_Alert_Custom_Message(context, responseStr);
            }

            @Override
            public void onFail(String responseStrErr) {
                if (!IS_ACTIVITY_EXIST)
                    return;

                MyCustom_AlertDialog alert = new MyCustom_AlertDialog();
                alert.pop_Alert_Custom_Message(context, responseStrErr);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST)
                    return;

                MyCustom_AlertDialog alert = new MyCustom_AlertDialog();
                alert.networkErrorMsg(context, false);
            }
        }, "ResetPasswordAndAccessCode", null, paramaters);
    }


    /**
     * Same callbacks and endpoint as the password variant; only the Type value added by
     * actOnSubmit tells the two requests apart.
     */
    private void executeForgotAccessCodeApi(List<NameValuePair> paramaters) {
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String responseStr) {
                if (isDestroyed())
                    return;

                MyCustom_AlertDialog alert = new MyCustom_AlertDialog();
                alert.pop_Alert_Custom_Message(context, responseStr);
            }

            @Override
            public void onFail(String responseStrErr) {
                if (!IS_ACTIVITY_EXIST)
                    return;

                MyCustom_AlertDialog alert = new MyCustom_AlertDialog();
                alert.pop_Alert_Custom_Message(context, responseStrErr);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST)
                    return;

                MyCustom_AlertDialog alert = new MyCustom_AlertDialog();
                alert.networkErrorMsg(context, false);
            }
        }, "ResetPasswordAndAccessCode", null, paramaters);
    }


    private boolean isValidFields() {
        // Stores the trimmed text in userEmail as a side effect; actOnSubmit reads that field to
        // build the LoginID parameter.
        userEmail = editTextEmail.getText().toString().trim();

        // Whitespace-only input such as "   " trims to length 0 and gets the blank message; both
        // failures refocus the field and return false, so no request is sent.
        if (userEmail.length() < 1) {
            editTextEmail.requestFocus();
            MyCustom_AlertDialog alert = new MyCustom_AlertDialog();
            alert.pop_Alert_Custom_Message(context, getString(R.string.blank_login_id));

            return false;
        } else if (!ValidationUtil.isValidEmailAddress(editTextEmail.getText().toString().trim())) {
            editTextEmail.requestFocus();
            MyCustom_AlertDialog alert = new MyCustom_AlertDialog();
            alert.pop_Alert_Custom_Message(context, getString(R.string.invalid_email_err_msg));

            return false;
        }
        return true;
    }


    private void gotoBackScreen(){
        // Cancel and Up both end here; finish closes the screen, and pending Api failures are then
        // dropped once onPause has cleared the flag, a success once the screen is destroyed.
        finish();
    }
}
