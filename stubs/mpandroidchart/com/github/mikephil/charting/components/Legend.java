/*
 * Plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), written for this
 * app: only the classes and members the app calls. It holds what it is given so the result can be
 * read back; it does not animate.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Legend settings and, once setCustom is called, its entries. Sizes are kept as given (dp).
 */
public class Legend {

    /**
     * These enums hold only the constants the app uses; the library's also have others, such as
     * BOTTOM, LEFT and CIRCLE.
     */
    public enum LegendVerticalAlignment {
        TOP
    }

    public enum LegendHorizontalAlignment {
        RIGHT
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    public enum LegendForm {
        SQUARE
    }

    private boolean enabled = true;
    /**
     * Alignments, orientation and form stay null until set in this stub, unlike MPAndroidChart,
     * which starts at BOTTOM, LEFT, HORIZONTAL and SQUARE.
     */
    private LegendVerticalAlignment verticalAlignment;
    private LegendHorizontalAlignment horizontalAlignment;
    private LegendOrientation orientation;
    private boolean drawInside;
    private LegendForm form;
    private float formSize = 8f;
    private float textSize = 10f;
    private float xEntrySpace = 6f;
    private float yEntrySpace;
    private float yOffset;
    private List<LegendEntry> entries = new ArrayList<>();
    private boolean isLegendCustom;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    public void setDrawInside(boolean enabled) {
        drawInside = enabled;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float offset) {
        yOffset = offset;
    }

    /**
     * The entries given to setCustom, in order; empty before.
     */
    public List<LegendEntry> getEntries() {
        return entries;
    }

    public boolean isLegendCustom() {
        return isLegendCustom;
    }

    public void setCustom(List<LegendEntry> entries) {
        // A null list gives empty entries in this stub, whereas the library's setCustom fails on
        // null.
        this.entries = entries != null ? entries : new ArrayList<LegendEntry>();
        isLegendCustom = true;
    }
}
