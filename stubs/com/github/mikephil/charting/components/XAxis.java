// Stand-in for MPAndroidChart 3.1's components.XAxis: only the members this app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the x labels are drawn: above or below the plot. */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
