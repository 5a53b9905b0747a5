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
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Bar chart view, inflated from a layout. Draws one plain bar per entry with its value label, the
 * x-axis labels below, the legend at the top and the description in the lower right corner.
 */
public class BarChart extends View {

    /**
     * With no data the view stays blank (see onDraw), while the library's chart draws its no-data
     * text in that case.
     */
    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    /**
     * The flag is only stored, since this view handles no touch events, so no pinch zoom ever
     * happens as it can in the library.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    /**
     * The flag is only stored, and onDraw never paints a grid background, whereas the library
     * fills the grid area when this is enabled.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * No animation: the chart is simply redrawn.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null or empty data leaves the view blank here, unlike the library, which shows its
        // no-data text.
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float legendHeight = legend.isEnabled() ? (legend.getTextSize() + 8f) * density : 0f;
        float labelHeight = (xAxis.getTextSize() + 8f) * density;
        float valueHeight = (data.getValueTextSize() + 4f) * density;
        float left = getPaddingLeft() + 8f * density;
        float right = getWidth() - getPaddingRight() - 8f * density;
        float top = getPaddingTop() + legendHeight + valueHeight;
        float bottom = getHeight() - getPaddingBottom() - labelHeight;
        if (right <= left || bottom <= top) {
            return;
        }

        // The x range covers every entry of every set; each x position gets one slot.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f;
        int setCount = 0;
        for (IBarDataSet set : data.getDataSets()) {
            if (set == null) {
                continue;
            }
            setCount++;
            for (BarEntry entry : set.getValues()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (setCount == 0 || minX > maxX) {
            return;
        }
        float slotWidth = (right - left) / (maxX - minX + 1f);
        float barWidth = slotWidth * 0.85f / setCount;

        paint.setTextAlign(Paint.Align.CENTER);
        int setIndex = 0;
        for (IBarDataSet set : data.getDataSets()) {
            if (set == null) {
                continue;
            }
            List<Integer> colors = set.getColors();
            for (int i = 0; i < set.getValues().size(); i++) {
                BarEntry entry = set.getValues().get(i);
                float slotLeft = left + (entry.getX() - minX) * slotWidth + slotWidth * 0.075f;
                // Each set gets its own column inside the x slot, so several sets sit side by side
                // with no grouping call, while in the library bars of different sets at the same x
                // overlap unless the data is grouped.
                float barLeft = slotLeft + setIndex * barWidth;
                // A negative y gives a bar of zero height here, whereas the library draws negative
                // bars below the zero line.
                float barTop = maxY > 0 ? bottom - (Math.max(entry.getY(), 0f) / maxY) * (bottom - top) : bottom;
                if (drawBarShadow) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawRect(barLeft, top, barLeft + barWidth, bottom, paint);
                }
                paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
                canvas.drawRect(barLeft, barTop, barLeft + barWidth, bottom, paint);

                IValueFormatter formatter = data.getValueFormatter();
                String valueText = formatter != null
                        ? formatter.getFormattedValue(entry.getY(), entry, setIndex, viewPortHandler)
                        : String.valueOf(entry.getY());
                paint.setColor(Color.BLACK);
                paint.setTextSize(data.getValueTextSize() * density);
                float valueY = drawValueAboveBar ? barTop - 4f * density : barTop + valueHeight;
                canvas.drawText(valueText, barLeft + barWidth / 2f, valueY, paint);
            }
            setIndex++;
        }

        paint.setColor(xAxis.getAxisLineColor());
        // The axis line and its labels always go below the bars, while the library's x-axis sits
        // at the top of the chart unless its position is changed.
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(xAxis.getTextSize() * density);
        for (int position = 0; position <= (int) (maxX - minX); position++) {
            float x = minX + position;
            String label = xAxis.getValueFormatter() != null
                    ? xAxis.getValueFormatter().getFormattedValue(x, xAxis)
                    : String.valueOf(x);
            canvas.drawText(label, left + (position + 0.5f) * slotWidth, bottom + labelHeight - 4f * density, paint);
        }

        if (legend.isEnabled()) {
            // The legend is always drawn in one line at the top, whatever alignment it was given,
            // whereas the library places it by its alignment settings, at the bottom left by
            // default.
            drawLegend(canvas, density);
        }
        if (description != null && description.isEnabled() && description.getText() != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(8f * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right, getHeight() - getPaddingBottom() - 2f * density, paint);
        }
    }

    /**
     * One line at the top right: the custom entries if set, otherwise one per bar set.
     */
    private void drawLegend(Canvas canvas, float density) {
        paint.setTextSize(legend.getTextSize() * density);
        paint.setTextAlign(Paint.Align.LEFT);
        float formSize = legend.getFormSize() * density;
        float y = getPaddingTop() + legend.getTextSize() * density;
        float x = getPaddingLeft() + 8f * density;
        if (legend.isLegendCustom()) {
            for (LegendEntry entry : legend.getEntries()) {
                x = drawLegendEntry(canvas, x, y, formSize, entry.formColor, entry.label, density);
            }
        } else {
            for (IBarDataSet set : data.getDataSets()) {
                if (set != null) {
                    int color = set.getColors().isEmpty() ? Color.GRAY : set.getColors().get(0);
                    x = drawLegendEntry(canvas, x, y, formSize, color, set.getLabel(), density);
                }
            }
        }
    }

    private float drawLegendEntry(Canvas canvas, float x, float y, float formSize, int color, String label, float density) {
        paint.setColor(color);
        canvas.drawRect(x, y - formSize, x + formSize, y, paint);
        x += formSize + 4f * density;
        String text = label != null ? label : "";
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x, y, paint);
        return x + paint.measureText(text) + legend.getXEntrySpace() * density;
    }
}
