// Stand-in for MPAndroidChart 3.1's components.Description: only the members this app calls.
// The chart's description line; no caller gives it any text, so only the enabled flag is kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
