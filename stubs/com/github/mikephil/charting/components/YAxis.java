// Stand-in for MPAndroidChart 3.1's components.YAxis: only the members this app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** Which side's y axis a data set is scaled against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
