/*
 * Labels y-axis ticks as grouped whole numbers followed by " $", so 12500.4 becomes "12,500 $".
 */
package com.dalmeza.appointment.chartvalueformatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class MyYAxisValueFormatter implements IAxisValueFormatter {

    private DecimalFormat mFormat = new DecimalFormat("###,###,##0");

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        return mFormat.format(value) + " $";
    }
}
