/*
 * Plain stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), written for this
 * app: only the classes and members the app calls. It holds what it is given so the result can be
 * read back; it does not animate.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Pie chart view, inflated from a layout. Draws one plain slice per entry, starting at the top
 * and going clockwise, with its value and label, the hole, and the legend on the right.
 */
public class PieChart extends View {

    /**
     * With no data the view stays blank (see onDraw), while the library's chart draws its no-data
     * text in that case.
     */
    private PieData data;
    private final Legend legend = new Legend();
    private Description description = new Description();
    private Highlight[] highlighted;
    private boolean usePercentValues;
    private boolean drawHole = true;
    /**
     * Hole and transparent circle radii are percent of the pie's radius.
     */
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * The values last given; null clears all highlights.
     */
    public Highlight[] getHighlighted() {
        return highlighted;
    }

    public void highlightValues(Highlight[] highs) {
        // The highlights are only kept and the view redrawn, and onDraw never sets a highlighted
        // slice apart, whereas the library shifts highlighted slices outward.
        highlighted = highs;
        invalidate();
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public int getTransparentCircleColor() {
        return transparentCircleColor;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public int getTransparentCircleAlpha() {
        return transparentCircleAlpha;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /**
     * The flag is only stored, since this view handles no touch events, so the pie can never be
     * turned by dragging as it can in the library.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return drawEntryLabels;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /**
     * No animation: the chart is simply redrawn.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null data or a null data set leaves the view blank, unlike the library, which shows its
        // no-data text.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float total = 0f;
        for (PieEntry entry : set.getValues()) {
            total += Math.max(entry.getValue(), 0f);
        }
        float density = getResources().getDisplayMetrics().density;
        // An enabled legend always takes the right quarter of the width, whatever alignment it was
        // given, while the library places the legend by its alignment settings, at the bottom left
        // by default.
        float legendWidth = legend.isEnabled() ? getWidth() / 4f : 0f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - legendWidth;
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f - 4f * density;
        if (total <= 0f || radius <= 0f) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        List<Integer> colors = set.getColors();
        float angle = 270f;
        for (int i = 0; i < set.getValues().size(); i++) {
            float sweep = Math.max(set.getValues().get(i).getValue(), 0f) / total * 360f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }

        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, radius * holeRadius / 100f, paint);
        }

        // Value and label of each slice, halfway between the hole and the rim.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(data.getValueTextSize() * density);
        float innerRadius = drawHole ? radius * holeRadius / 100f : 0f;
        float labelRadius = (innerRadius + radius) / 2f;
        angle = 270f;
        for (int i = 0; i < set.getValues().size(); i++) {
            PieEntry entry = set.getValues().get(i);
            float sweep = Math.max(entry.getValue(), 0f) / total * 360f;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = centerX + (float) (labelRadius * Math.cos(middle));
            float y = centerY + (float) (labelRadius * Math.sin(middle));
            paint.setColor(data.getValueTextColor());
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
                IValueFormatter formatter = data.getValueFormatter();
                String valueText = formatter != null
                        ? formatter.getFormattedValue(value, entry, 0, viewPortHandler)
                        : String.valueOf(value);
                canvas.drawText(valueText, x, y, paint);
            }
            if (drawEntryLabels && entry.getLabel() != null) {
                canvas.drawText(entry.getLabel(), x, y + data.getValueTextSize() * density, paint);
            }
            angle += sweep;
        }

        if (legend.isEnabled()) {
            drawLegend(canvas, density, colors);
        }
        if (description != null && description.isEnabled() && description.getText() != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(8f * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - 2f * density, paint);
        }
    }

    /**
     * One entry per line at the top right: the custom entries if set, otherwise one per slice.
     */
    private void drawLegend(Canvas canvas, float density, List<Integer> colors) {
        paint.setTextSize(legend.getTextSize() * density);
        paint.setTextAlign(Paint.Align.LEFT);
        float formSize = legend.getFormSize() * density;
        // This x is the left edge of the right quarter that onDraw set aside, so entries stack
        // down that column whatever the legend's alignment settings say.
        float x = getWidth() - getPaddingRight() - getWidth() / 4f;
        float y = getPaddingTop() + legend.getTextSize() * density;
        float lineHeight = (legend.getTextSize() + legend.getYEntrySpace() + 4f) * density;
        if (legend.isLegendCustom()) {
            for (LegendEntry entry : legend.getEntries()) {
                drawLegendEntry(canvas, x, y, formSize, entry.formColor, entry.label, density);
                y += lineHeight;
            }
        } else {
            List<PieEntry> values = data.getDataSet().getValues();
            for (int i = 0; i < values.size(); i++) {
                int color = colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size());
                drawLegendEntry(canvas, x, y, formSize, color, values.get(i).getLabel(), density);
                y += lineHeight;
            }
        }
    }

    private void drawLegendEntry(Canvas canvas, float x, float y, float formSize, int color, String label, float density) {
        paint.setColor(color);
        canvas.drawRect(x, y - formSize, x + formSize, y, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(label != null ? label : "", x + formSize + 4f * density, y, paint);
    }
}
