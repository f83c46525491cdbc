// Stand-in for MPAndroidChart 3.1's components.Legend: only the members this app calls.
// When enabled, LineChart draws one colour mark and label per data set that has a label.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
