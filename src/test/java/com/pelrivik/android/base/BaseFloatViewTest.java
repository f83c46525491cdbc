/*
 * Shows a GuideFloatView, dismisses it and shows it again. Robolectric's window-manager shadow
 * must then still list the view after the second show.
 */
package com.pelrivik.android.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;
import com.cylerix.android.keepwifi.widget.GuideFloatView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BaseFloatViewTest {
  @Test
  public void aViewShownAgainAfterDismissIsOnScreen() {
    Context app = RuntimeEnvironment.getApplication();
    WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    GuideFloatView view = new GuideFloatView(app, 1);
    view.show();
    // Idling runs whatever show left queued on the main looper, so the dismiss comes after a
    // finished show.
    shadowOf(Looper.getMainLooper()).idle();
    view.dismiss();
    view.show();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(view));
    // Removes the view again so it does not stay in the window manager after the test.
    view.dismiss();
  }
}
