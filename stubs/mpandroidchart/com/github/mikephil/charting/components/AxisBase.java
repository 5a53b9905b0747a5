/*
 * Plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), written for this
 * app: only the classes and members the app calls. It holds what it is given so the result can be
 * read back; it does not animate.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Look and labels of a chart axis. Sizes are kept as given (dp).
 */
public class AxisBase {

    private int axisLineColor = Color.GRAY;
    private boolean drawGridLines = true;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    /**
     * Null until set; the chart then labels a position with its plain number.
     */
    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
