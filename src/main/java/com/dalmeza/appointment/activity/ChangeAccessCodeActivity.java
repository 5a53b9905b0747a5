/*
 * Lets a logged-in user replace their numeric access code. onCreate sets up the toolbar, makes the
 * three fields masked numeric inputs with a length cap, resizes a footer spacer when the keyboard
 * shows or hides, and wires the buttons. Submit, by button or by Enter/Done on the confirm field,
 * runs checkFieldValidation, which keeps the trimmed old and new codes in fields; actionOnSubmit
 * then sends them as a JSON request. On success a dialog confirms, and its OK rewrites the saved
 * login JSON with the new code's characters at the stored index positions, then closes the screen.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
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
 * It is used for change Access code
 */
public class ChangeAccessCodeActivity extends AppCompatActivity implements View.OnClickListener {

    private Button buttonSubmit, buttonCancel;
    private EditText editTextCurrentAccessCode, editTextNewAccessCode, editTextConfirmAccessCode;
    private TextView textViewCurrentAccessCode, textViewNewAccessCode, textViewConfirmAccessCode;
    private Context context;
    /**
     * Set only by a validation that passes, and always trimmed; actionOnSubmit reads them for the
     * request, and the OK handler later reads userNewAccessCode to pick characters at the stored
     * indexes.
     */
    private String userCurrentAccessCode, userNewAccessCode;
    private Api api;
    /**
     * True between onResume and onPause; the failure callbacks check it so no alert is raised
     * while the screen is in the background.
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
        // getSupportActionBar() is dereferenced directly, so the activity's theme must supply an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_change_access_code));
    }


    /**
     * It is used for initialize the views
     */
    private void initViews() {
        textViewCurrentAccessCode = (TextView) findViewById(R.id.textViewOld);
        textViewNewAccessCode = (TextView) findViewById(R.id.textViewNew);
        textViewConfirmAccessCode = (TextView) findViewById(R.id.textViewConfirm);

        editTextCurrentAccessCode = (EditText) findViewById(R.id.editTextOld);
        editTextNewAccessCode = (EditText) findViewById(R.id.editTextNew);
        editTextConfirmAccessCode = (EditText) findViewById(R.id.editTextConfirm);

        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);

        // The fields must be looked up before these two calls, which both dereference them.
        setUpInitialScreens();

        setupKeyBoardListener();  // setup keyboard listen
    }


    /**
     * It is used for setup view at start time of the activity
     */
    private void setUpInitialScreens() {


        // The number class with the password variation gives a digit keypad and masks the typed
        // characters.
        editTextCurrentAccessCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editTextNewAccessCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editTextConfirmAccessCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);


        // One LengthFilter array is shared by all three fields; it blocks typing past
        // MAX_LENGTH_ACCESS_CODE characters, while the minimum length is only checked at submit.
        InputFilter[] FilterArray_accessCode = new InputFilter[1];
        FilterArray_accessCode[0] = new InputFilter.LengthFilter(PublicConstants.MAX_LENGTH_ACCESS_CODE);

        editTextCurrentAccessCode.setFilters(FilterArray_accessCode);
        editTextNewAccessCode.setFilters(FilterArray_accessCode);
        editTextConfirmAccessCode.setFilters(FilterArray_accessCode);


        // Set title
        textViewCurrentAccessCode.setText("Old Access Code" + "*");
        textViewNewAccessCode.setText("New Access Code" + "*");
        textViewConfirmAccessCode.setText("Confirm Code" + "*");


        // Set hint
        editTextCurrentAccessCode.setHint("Old Access Code");
        editTextNewAccessCode.setHint("New Access Code");
        editTextConfirmAccessCode.setHint("Confirm Access Code");


        // Only the confirm field submits from the keyboard; Enter or Done in the other two fields
        // keeps its default behavior.
        editTextConfirmAccessCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // submit on enter / done; a hardware Enter comes as key down and key up, and submits once
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        buttonSubmit.callOnClick();
                    }

                    // Both halves of a hardware Enter are reported as handled, so the key up is
                    // not passed on to default handling after the key down has already submitted.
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

        // The spacer's height follows the keyboard: while the keyboard is shown it equals the
        // reported keyboard height in pixels, and when it is hidden it drops back to 10 pixels,
        // giving the layout extra bottom room only while the keyboard is open.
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
        // Buttons are matched by identity against the stored references; clicks from any other
        // view are ignored.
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

        // The toolbar up arrow acts like Cancel and closes the screen without sending anything.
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
        // The flag is cleared before super.onPause, so a failure callback that arrives from here
        // on shows no alert.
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

        // Nothing is sent unless validation passes, and only a passing check fills
        // userCurrentAccessCode and userNewAccessCode, which are read below.
        if (checkFieldValidation()) {
            JSONObject jsonObject = new JSONObject();
            // A JSONException from any put skips the request entirely and is only printed.
            try {
                // The record id comes from the login model held in PublicObjects, so a login model
                // must already be present.
                jsonObject.put("UserRecordId", PublicObjects.Login.getLoginModel().getDemRecordIdRef());
                jsonObject.put("OldAccessCode", userCurrentAccessCode);

                jsonObject.put("NewAccessCode", userNewAccessCode);

                jsonObject.put("MACAddress", CommonFunctions.deviceDetails().getMacAddress());
                jsonObject.put("ModelNo", CommonFunctions.deviceDetails().getModelNumber());
                jsonObject.put("OSVersion", CommonFunctions.deviceDetails().getOsVersion());
                jsonObject.put("RequestFrom", "Android");

                executeChangeAccessCodeApi(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * It is used for call change access code api
     */
    private void executeChangeAccessCodeApi(JSONObject jsonObject) {

        // The instance is kept in the api field; the endpoint name "ChangeAccessCode" and the body
        // define the request, and its result comes back through the listener methods below.
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String message) {

                // the change is made on the server: applied while paused too, dropped only when the screen is gone
                if (isDestroyed()) {
                    return;
                }

                pop_Alert_changeAccessCode();


            }

            @Override
            public void onFail(String message) {
                // The check is against pause, not destruction, so it is stricter than onSuccess;
                // when it passes, the server's message text is shown unchanged.
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                MyCustom_AlertDialog myCustom_alertDialog = new MyCustom_AlertDialog();

                myCustom_alertDialog.pop_Alert_Custom_Message(context, message);
            }

            @Override
            public void onException() {

                // Exceptions from the call get a generic network error alert, under the same
                // paused check.
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }

                MyCustom_AlertDialog myCustom_alertDialog = new MyCustom_AlertDialog();

                myCustom_alertDialog.networkErrorMsg(context, false);
            }
        }, "ChangeAccessCode", jsonObject, null);
    }


    /**
     * It is used for popup message with call back action
     */
    private void pop_Alert_changeAccessCode() {
        MyCustom_AlertDialog myCustom_alertDialog = new MyCustom_AlertDialog();
        // Only an OK label is passed and onNo does nothing, so saving the new code and closing
        // happen only in onYes.
        myCustom_alertDialog.pop_Alert_Custom_CallBack(context, getString(R.string.msg_access_code_change_confirmation), false, getString(R.string.btn_text_ok), null, new DialogListener() {
            @Override
            public void onYes() {


                // An empty stored login JSON means there is nothing to rewrite, and the screen
                // just closes.
                if (!"".equalsIgnoreCase(PersistanceStore.readLoginJson(context))) {

                    try {

                        // A malformed stored JSON or a missing key throws JSONException, which the
                        // outer handler prints; the saved login is then left as it was, but the
                        // screen still closes.
                        JSONObject jsonObject = new JSONObject((PersistanceStore.readLoginJson(context)));
                        String accessCodeIndex1 = jsonObject.getString("AccessCodeIndex1");
                        String accessCodeIndex2 = jsonObject.getString("AccessCodeIndex2");
                        String accessCodeIndex3 = jsonObject.getString("AccessCodeIndex3");

                        // stored indexes are 1-based positions in the access code
                        int indexAccess1 = Integer.parseInt(accessCodeIndex1) - 1;
                        // Each stored index must be a number from 1 to the new code's length. For
                        // example, indexes 2, 4 and 5 with new code 739158 take charAt(1) '3',
                        // charAt(3) '1' and charAt(4) '5'.
                        char charAccessCode1 = userNewAccessCode.charAt(indexAccess1);
                        String strAccessCode1 = String.valueOf(charAccessCode1);

                        int indexAccess2 = Integer.parseInt(accessCodeIndex2) - 1;
                        char charAccessCode2 = userNewAccessCode.charAt(indexAccess2);
                        String strAccessCode2 = String.valueOf(charAccessCode2);

                        int indexAccess3 = Integer.parseInt(accessCodeIndex3) - 1;
                        char charAccessCode3 = userNewAccessCode.charAt(indexAccess3);
                        String strAccessCode3 = String.valueOf(charAccessCode3);

                        // A fresh object is built rather than editing the one read, so only these
                        // eight keys are saved: the email, password and three indexes are copied,
                        // and the three values are replaced.
                        JSONObject loginJson = new JSONObject();


                        try {
                            loginJson.put("EmailId", jsonObject.getString("EmailId"));
                            loginJson.put("Password", jsonObject.getString("Password"));
                            loginJson.put("AccessCodeIndex1", jsonObject.getString("AccessCodeIndex1"));
                            loginJson.put("AccessCodeIndex2", jsonObject.getString("AccessCodeIndex2"));
                            loginJson.put("AccessCodeIndex3", jsonObject.getString("AccessCodeIndex3"));

                            loginJson.put("AccessCodeValue1", strAccessCode1);
                            loginJson.put("AccessCodeValue2", strAccessCode2);
                            loginJson.put("AccessCodeValue3", strAccessCode3);

                            PersistanceStore.saveLoginJson(context, loginJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // This runs whether or not the stored login was rewritten.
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
        // The checks run in order and stop at the first failure, which focuses that field and sets
        // its error. The order is: current empty, new empty, new too short, new equal to current,
        // confirm empty, and confirm different from new. Every comparison uses trimmed text.
        if (editTextCurrentAccessCode.getText().toString().trim().length() < 1) {
            editTextCurrentAccessCode.requestFocus();
            editTextCurrentAccessCode.setError("Please enter current access code");

            return false;
        } else if (editTextNewAccessCode.getText().toString().trim().length() < 1) {
            editTextNewAccessCode.requestFocus();
            editTextNewAccessCode.setError("Please enter new access code");

            return false;
        } else if (editTextNewAccessCode.getText().toString().trim().length() < PublicConstants.MIN_LENGTH_ACCESS_CODE) {
            editTextNewAccessCode.requestFocus();
            editTextNewAccessCode.setError(getString(R.string.minimum_character_access_err_msg, Byte.toString(PublicConstants.MIN_LENGTH_ACCESS_CODE)));

            return false;
        } else if (editTextNewAccessCode.getText().toString().trim().equals(editTextCurrentAccessCode.getText().toString().trim())) {
            editTextNewAccessCode.requestFocus();
            editTextNewAccessCode.setError(getString(R.string.same_access_code_err_msg));

            return false;
        } else if (editTextConfirmAccessCode.getText().toString().trim().length() < 1) {
            editTextConfirmAccessCode.requestFocus();
            editTextConfirmAccessCode.setError("Please enter confirm access code");

            return false;
        } else if (!editTextNewAccessCode.getText().toString().trim().equals(editTextConfirmAccessCode.getText().toString().trim())) {
            editTextConfirmAccessCode.requestFocus();
            editTextConfirmAccessCode.setError(getString(R.string.confirm_access_code_err_msg));

            return false;
        }

        // This is reached only when every check passes, so a rejected submit never overwrites the
        // values from the last accepted one.
        userCurrentAccessCode = editTextCurrentAccessCode.getText().toString().trim();
        userNewAccessCode = editTextNewAccessCode.getText().toString().trim();

        return true;
    }

}
