/*
 * Plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), written for this
 * app: only the classes and members the app calls. It holds what it is given so the result can be
 * read back; it does not animate.
 */
package com.github.mikephil.charting.components;

/**
 * One custom legend line. formColor stays 0 (transparent, no form drawn) until set.
 */
public class LegendEntry {

    public String label;
    public int formColor;

    public LegendEntry() {
    }
}
