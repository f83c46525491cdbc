/*
 * Drives the About screen the way a user reaches it. MainActivity is built and its drawer entry
 * tv_about is clicked, and the intent that click starts is given to a new AboutActivity. Both
 * tests first set the stored show_update_tip flag. With a network, the update button must start an
 * ACTION_VIEW for this package's store page, and the red dot must be gone after a pause and
 * resume. With no active network, nothing may start, the network error toast must show and the dot
 * must stay.
 */
package com.cylerix.android.keepwifi.ui.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import app.util.PrefsStore;
import app.util.ServiceUtils;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J21: drawer tv_about → AboutActivity: version, red dot, update via the store page. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

  @Before
  public void setUp() {
    // PrefsStore and ServiceUtils keep static state that outlives a test in the same JVM. Clearing
    // it here gives each test an unset store and a zero lastRapidCallTime, whatever ran before.
    PrefsStore.instance = null;
    PrefsStore.appContext = null;
    ServiceUtils.lastRapidCallTime = 0;
  }

  /**
   * Reaches AboutActivity as a user does and fails at once if tv_about starts any other activity.
   * The started intent is passed on unchanged, so AboutActivity gets whatever MainActivity put in
   * it.
   */
  private static ActivityController<AboutActivity> openFromDrawer() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.tv_about).performClick();
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
    return Robolectric.buildActivity(AboutActivity.class, started).setup();
  }

  @Test
  public void showsVersionAndRedDotAndUpdateOpensTheStorePage() {
    PrefsStore.getInstance().init(RuntimeEnvironment.getApplication());
    PrefsStore.getInstance().putBoolean("show_update_tip", true);
    ActivityController<AboutActivity> controller = openFromDrawer();
    AboutActivity about = controller.get();

    assertEquals("v1.0.0", ((TextView) about.findViewById(R.id.tvVersionName)).getText().toString());
    assertEquals(View.VISIBLE, about.findViewById(R.id.ivReddot).getVisibility());

    about.findViewById(R.id.btnUpdate).performClick();
    Intent market = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    assertTrue(market.getDataString().endsWith("?id=" + about.getPackageName()));

    // The tip was cleared, so the dot is gone when the screen comes back.
    controller.pause().resume();
    assertEquals(View.GONE, about.findViewById(R.id.ivReddot).getVisibility());
  }

  @Test
  public void offlineUpdateShowsErrorAndKeepsTheRedDot() {
    PrefsStore.getInstance().init(RuntimeEnvironment.getApplication());
    PrefsStore.getInstance().putBoolean("show_update_tip", true);
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network is how this test makes the app see the device as offline.
    shadowOf(cm).setActiveNetworkInfo(null);
    ActivityController<AboutActivity> controller = openFromDrawer();
    AboutActivity about = controller.get();

    about.findViewById(R.id.btnUpdate).performClick();

    // While offline, the click must start nothing, not even the store page.
    assertNull(shadowOf(about).getNextStartedActivity());
    assertEquals(about.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    controller.pause().resume();
    assertEquals(View.VISIBLE, about.findViewById(R.id.ivReddot).getVisibility());
  }
}
