/*
 * Checks that FlowLayout lays out a child given plain ViewGroup.LayoutParams rather than its own
 * parameter type.
 */
package com.android.igg.widget;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {
  @Test
  public void aChildAddedWithPlainParamsIsLaidOut() {
    Context context = RuntimeEnvironment.getApplication();
    FlowLayout layout = new FlowLayout(context);
    View child = new View(context);
    layout.addView(child, new ViewGroup.LayoutParams(40, 20));
    // Width is fixed at 100 and height may grow up to 100. The layout then uses its own measured
    // height, and the 40-pixel child must keep its width.
    layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
    layout.layout(0, 0, 100, layout.getMeasuredHeight());
    assertEquals(40, child.getWidth());
  }
}
