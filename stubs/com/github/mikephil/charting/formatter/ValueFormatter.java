// Stand-in for MPAndroidChart 3.1's formatter.ValueFormatter: only the members this app calls.
// Subclasses override getAxisLabel to turn an axis value into its label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public abstract class ValueFormatter {

    private final DecimalFormat mFormat = new DecimalFormat("#0.##");

    /** Plain number text with at most two decimals, e.g. 3.14159 -> "3.14", 2.0 -> "2". */
    public String getFormattedValue(float value) {
        // Formats with DecimalFormat "#0.##", so 2.0 gives "2"; MPAndroidChart's own method
        // returns String.valueOf(value), which gives "2.0".
        return mFormat.format(value);
    }

    /** Label for one axis value; by default the plain number text. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
