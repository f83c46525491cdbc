/*
 * Checks MainActivity's data-usage tab against FakeUsageDevice. The fake device has two installed
 * apps and fixed usage starting at today's start. It also checks FlowMonitoringScanView's percent
 * on its own. setUp installs the fake device, the apps with UIDs 10101 and 10102, and four usage
 * records. Each test grants usage access itself, so the second can first see the no-permission
 * view. openTab opens the activity on the tab with mode 13, waitVisible polls until the content
 * view shows, and text reads the fields.
 */
package com.cylerix.android.keepwifi.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.download.FakeUsageDevice;
import app.download.NetworkTrafficUtils;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.MainActivity;
import com.cylerix.android.keepwifi.ui.network.flowmonitoring.FlowMonitoring2AppInfoActivity;
import com.cylerix.android.keepwifi.ui.widget.FlowMonitoringScanView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlowMonitoringFragmentTest {
  /**
   * Binary megabyte, so totals that are whole multiples print as "N.00MB".
   */
  private static final long MB = 1024 * 1024;

  @Before
  public void setUp() {
    FakeUsageDevice.install();
    FakeUsageDevice.installApp("com.example.alpha", "Alpha", 10101);
    FakeUsageDevice.installApp("com.example.beta", "Beta", 10102);
    long today = NetworkTrafficUtils.getTodayStart();
    // Each record holds two byte counts. Wi-Fi is (2+1) MB for Alpha plus (1+0) MB for Beta, 4 MB
    // in all; mobile is (1+0) MB plus (1+1) MB, 3 MB. Per app, Alpha has 3+1=4 MB and Beta 1+2=3
    // MB, so Alpha is listed first.
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_WIFI, 10101, today, 2 * MB, MB);
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_MOBILE, 10101, today, MB, 0);
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_WIFI, 10102, today, MB, 0);
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_MOBILE, 10102, today, MB, MB);
  }

  /** Data-usage tab (mode 13): today's totals per network, apps by usage, a row opens its detail. */
  @Test
  public void tabShowsTodayTotalsAndApps() throws Exception {
    FakeUsageDevice.grantUsageAccess();
    MainActivity activity = openTab().get();
    waitVisible(activity, R.id.sv_flow_content);

    assertEquals("4.00MB", text(activity, R.id.tv_flow_today_wifi));
    assertEquals("3.00MB", text(activity, R.id.tv_flow_today_mobile));
    RecyclerView list = activity.findViewById(R.id.recyclerViewFlowApps);
    RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
    assertEquals("Alpha", ((TextView) first.itemView.findViewById(R.id.tvAppName)).getText().toString());
    assertEquals("4.0 MB", ((TextView) first.itemView.findViewById(R.id.tvAppSize)).getText().toString());
    assertEquals("Beta", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvAppName)).getText().toString());

    first.itemView.performClick();
    Intent detail = shadowOf(activity).getNextStartedActivity();
    assertEquals(FlowMonitoring2AppInfoActivity.class.getName(), detail.getComponent().getClassName());
    // The row click passes the app's UID to the detail screen under key_uid.
    assertEquals(10101, detail.getIntExtra("key_uid", 0));
  }

  /** No usage access: the tab offers the usage access settings and loads once access is given. */
  @Test
  public void withoutUsageAccessOffersSettingsThenLoads() throws Exception {
    ActivityController<MainActivity> controller = openTab();
    MainActivity activity = controller.get();
    // One second of emulated time lets the permission check settle before the views are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_flow_no_permission).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.sv_flow_content).getVisibility());

    activity.findViewById(R.id.btn_flow_grant).performClick();
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertNotNull(settings);
    assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());

    FakeUsageDevice.grantUsageAccess();
    // Pausing and resuming runs the resume path, which must load the data now that access is
    // granted.
    controller.pause().resume();
    waitVisible(activity, R.id.sv_flow_content);
    assertEquals("4.00MB", text(activity, R.id.tv_flow_today_wifi));
  }

  static ActivityController<MainActivity> openTab() {
    // Mode 13 opens MainActivity on the data-usage tab; setup() runs create, start and resume.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("intent_param_mode", 13);
    return Robolectric.buildActivity(MainActivity.class, intent).setup();
  }

  static void waitVisible(android.app.Activity activity, int id) throws InterruptedException {
    // Up to 200 rounds of 100 ms emulated and 50 ms real time. Two more seconds are then idled, so
    // work queued after the view turned visible also runs before the test reads text.
    for (int i = 0; i < 200 && activity.findViewById(id).getVisibility() != View.VISIBLE; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
    assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** The load ending within the scan's first 300 ms leg: 100.0 stays shown. */
  @Test
  public void fullPercentStaysWhenShownDuringTheFirstLeg() {
    FlowMonitoringScanView scan = new FlowMonitoringScanView(RuntimeEnvironment.getApplication());
    // Starts the scan from 30 to 90. showFullPercent is called at once, and after 1.5 s of idling,
    // when the animation would have run out, the label must still read 100.0.
    scan.animatePercent(30f, 90f);
    scan.showFullPercent();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    assertEquals("100.0", ((TextView) scan.findViewById(R.id.tv_percent)).getText().toString());
  }
}
