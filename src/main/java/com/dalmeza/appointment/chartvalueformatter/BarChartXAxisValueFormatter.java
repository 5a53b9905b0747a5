package com.dalmeza.appointment.chartvalueformatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Names the age-band bars, which AnalyticsActivity places at x = 1 to 5 in the order of its
 * ageGroup labels. Any other position gets no label.
 */
public class BarChartXAxisValueFormatter implements IAxisValueFormatter {

    private final String[] ageBands = new String[]{"0-20", "20-40", "40-60", "60-80", "80-100"};

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int position = (int) value;
        if (position == value && position >= 1 && position <= ageBands.length) {
            return ageBands[position - 1];
        }
        return "";
    }
}
