// Stand-in for MPAndroidChart 3.1's components.AxisBase: only the members this app calls,
// plus the range and label values LineChart reads to draw the axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };

    private ValueFormatter mValueFormatter;

    private int mLabelCount = 6;
    private boolean mForceLabels = false;

    private boolean mDrawGridLines = true;
    private int mGridColor = Color.GRAY;
    private DashPathEffect mGridDashPathEffect = null;
    private boolean mDrawAxisLine = true;

    private boolean mCustomAxisMin = false;
    private boolean mCustomAxisMax = false;
    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 0f;

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The formatter set by the caller, or a plain number formatter. */
    public ValueFormatter getValueFormatter() {
        return mValueFormatter == null ? DEFAULT_FORMATTER : mValueFormatter;
    }

    /**
     * Number of labels. With force, exactly that many evenly spaced labels run from the axis
     * minimum to its maximum; without it, up to that many labels fall on round steps.
     */
    public void setLabelCount(int count, boolean force) {
        // Only the lower bound is enforced here; MPAndroidChart also caps the label count at 25.
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /** Grid lines drawn dashed: lineLength on, spaceLength off, starting at phase (all in px). */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    /** Fixes the lower end of the axis; the data no longer moves it. */
    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    /** Fixes the upper end of the axis; the data no longer moves it. */
    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Takes the range of the data shown against this axis; ends the caller fixed stay as they
     * are. An empty range is widened by one so values can still be placed.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        // Only one end moves by one here; MPAndroidChart widens an empty range at both ends, one
        // below and one above.
        if (max == min) {
            if (mCustomAxisMax && !mCustomAxisMin) {
                min = max - 1f;
            } else {
                max = min + 1f;
            }
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /** The values at which labels (and grid lines) are drawn, from low to high. */
    public float[] getLabelValues() {
        float min = mAxisMinimum;
        float max = mAxisMaximum;
        float range = max - min;
        if (mForceLabels) {
            float[] values = new float[mLabelCount];
            float step = range / (mLabelCount - 1);
            for (int i = 0; i < mLabelCount; i++) {
                values[i] = min + step * i;
            }
            values[mLabelCount - 1] = max;
            return values;
        }
        // Round step: 1, 2, 5 or 10 times a power of ten, no more labels than asked for.
        double rough = range / (mLabelCount - 1);
        if (rough <= 0 || Double.isNaN(rough) || Double.isInfinite(rough)) {
            return new float[]{min};
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
        double normalized = rough / magnitude;
        double step;
        if (normalized <= 1) {
            step = magnitude;
        } else if (normalized <= 2) {
            step = 2 * magnitude;
        } else if (normalized <= 5) {
            step = 5 * magnitude;
        } else {
            step = 10 * magnitude;
        }
        double first = Math.ceil(min / step) * step;
        int count = 0;
        for (double v = first; v <= max + step * 1e-6; v += step) {
            count++;
        }
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = (float) (first + step * i);
        }
        return values;
    }
}
