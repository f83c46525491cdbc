// Stand-in for MPAndroidChart 3.1's data.BarEntry: only the members this app calls.
// A stacked bar at x; its y is the sum of the stacked values.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
    }

    private static float sum(float[] vals) {
        float total = 0f;
        if (vals != null) {
            for (float v : vals) {
                total += v;
            }
        }
        return total;
    }
}
