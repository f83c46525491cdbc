/*
 * Shows a CommonDialog with a custom view, dismisses it, then shows the same instance again. The
 * custom view must be reattached under the layoutView container of the new dialog view.
 */
package com.android.pelrivik.baseui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.ids.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {
  @Test
  public void theSameDialogShowsItsCustomViewAgainAfterClosing() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    CommonDialog dialog = new CommonDialog();
    TextView custom = new TextView(activity);
    dialog.setCustomView(custom);
    dialog.show(activity.getSupportFragmentManager());
    // The transactions from show and dismiss are posted to the main looper, so it is idled after
    // each step before the next.
    shadowOf(Looper.getMainLooper()).idle();
    dialog.dismissAllowingStateLoss();
    shadowOf(Looper.getMainLooper()).idle();
    dialog.show(activity.getSupportFragmentManager());
    shadowOf(Looper.getMainLooper()).idle();
    // assertSame checks identity: the custom view's parent must be the container inside the
    // freshly created dialog view.
    assertSame(dialog.getView().findViewById(ViewIds.layoutView), custom.getParent());
  }
}
