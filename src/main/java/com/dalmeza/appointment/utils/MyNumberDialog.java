/*
 * Shows a NumberPicker as its own screen, with an optional label, starting value and range taken
 * from intent extras. OK returns the picked number under "value" with RESULT_OK, and Cancel
 * returns RESULT_CANCELED with no data.
 */
package com.dalmeza.appointment.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalmeza.appointment.R;

public class MyNumberDialog extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private Button buttonOk, buttonCancel;
    private TextView textViewLabel;
    private NumberPicker numberPicker;
    /**
     * Defaults of 1, 1 and 100 are used when "value", "minValue" or "maxValue" is absent.
     */
    private int valueSelected = 1;
    private int minValue = 1;
    private int maxValue = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_number);
        context = this;
        initViews();
        initListener();

        if (getIntent().hasExtra("label")) {
            textViewLabel.setText(getIntent().getStringExtra("label"));
        }

        if (getIntent().hasExtra("value")) {
            valueSelected = getIntent().getIntExtra("value", valueSelected);
        }

        if (getIntent().hasExtra("minValue")) {
            minValue = getIntent().getIntExtra("minValue", minValue);
        }

        if (getIntent().hasExtra("maxValue")) {
            maxValue = getIntent().getIntExtra("maxValue", maxValue);
        }
        // Both bounds are set before the value, so the value is applied against the final range.
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setValue(valueSelected);
        // Blocking descendant focus stops the picker's text field from taking focus, so values
        // change only by scrolling or tapping.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void initListener() {
        buttonCancel.setOnClickListener(this);
        buttonOk.setOnClickListener(this);
    }

    private void initViews() {
        buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonOk = (Button) findViewById(R.id.buttonOk);
        numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
        textViewLabel = (TextView) findViewById(R.id.textViewLabel);

    }

    @Override
    public void onClick(View view) {
        // Clicks are routed by view id; any other id does nothing.
        int id = view.getId();
        switch (id) {
            case R.id.buttonCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.buttonOk:
                returnResult();
                break;
        }
    }

    /**
     * Reads the picker's current value when OK is tapped, not a value cached earlier.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("value", numberPicker.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
