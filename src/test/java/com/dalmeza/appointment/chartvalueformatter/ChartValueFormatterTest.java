/*
 * Feeds plain numbers, with null axis and entry arguments, to the four chart formatters and checks
 * their text: the x axis names a band only at whole x from 1 to 5, bar values round to whole
 * numbers, the pie hides zero and groups thousands, and the y axis adds a trailing dollar sign.
 */
package com.dalmeza.appointment.chartvalueformatter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The labels the analytics charts draw: age-band names on the x axis, bar values and pie values. */
public class ChartValueFormatterTest {

    @Test
    public void ageBandLabelsBarValuesAndPieValues() {
        BarChartXAxisValueFormatter axis = new BarChartXAxisValueFormatter();
        String[] labels = {"", "0-20", "20-40", "40-60", "60-80", "80-100", ""};
        for (int x = 0; x <= 6; x++) {
            assertEquals(labels[x], axis.getFormattedValue(x, null));
        }
        assertEquals("", axis.getFormattedValue(1.5f, null));

        BarChartBarValueFormatter bar = new BarChartBarValueFormatter();
        // 2.5 gives 3 and 4.4 gives 4, so halves round up.
        assertEquals("3", bar.getFormattedValue(2.5f, null, 0, null));
        assertEquals("4", bar.getFormattedValue(4.4f, null, 0, null));
        assertEquals("0", bar.getFormattedValue(0f, null, 0, null));

        CustomPercentFormatter pie = new CustomPercentFormatter();
        assertEquals("", pie.getFormattedValue(0f, null, 0, null));
        assertEquals("2", pie.getFormattedValue(2f, null, 0, null));
        assertEquals("1,234,567", pie.getFormattedValue(1234567.4f, null, 0, null));

        assertEquals("1,250 $", new MyYAxisValueFormatter().getFormattedValue(1250f, null));
    }
}
