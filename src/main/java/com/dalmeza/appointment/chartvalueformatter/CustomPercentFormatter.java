/*
 * Formats MPAndroidChart values as grouped whole numbers with no percent sign appended, and hides
 * zero values, for example on pie slices with nothing in them.
 */
package com.dalmeza.appointment.chartvalueformatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class CustomPercentFormatter implements IValueFormatter {
    private DecimalFormat mFormat;

    public CustomPercentFormatter() {
        // Groups digits by three with no decimals, so 1234.6 becomes "1,235".
        mFormat = new DecimalFormat("###,###,##0");
    }

    public CustomPercentFormatter(DecimalFormat mFormat) {
        this.mFormat = mFormat;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

        // An empty string means no label is drawn for a zero value.
        if (value == 0) {
            return "";
        }
        return mFormat.format(value);
    }
}
