/*
 * Plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), written for this
 * app: only the classes and members the app calls. It holds what it is given so the result can be
 * read back; it does not animate.
 */
package com.github.mikephil.charting.components;

/**
 * The text drawn in the lower right corner of a chart when enabled.
 */
public class Description {

    private boolean enabled = true;
    private String text = "";

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
