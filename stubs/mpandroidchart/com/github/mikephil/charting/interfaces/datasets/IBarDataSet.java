/*
 * Plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), written for this
 * app: only the classes and members the app calls. It holds what it is given so the result can be
 * read back; it does not animate.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * A set of bars as BarData and BarChart read it.
 */
public interface IBarDataSet {

    List<BarEntry> getValues();

    String getLabel();

    List<Integer> getColors();
}
