/*
 * Labels MPAndroidChart bar values as whole numbers; Math.round rounds halves upward, so 2.5 shows
 * "3" and -2.5 shows "-2".
 */
package com.dalmeza.appointment.chartvalueformatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartBarValueFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        return "" + Math.round(value);
    }
}
