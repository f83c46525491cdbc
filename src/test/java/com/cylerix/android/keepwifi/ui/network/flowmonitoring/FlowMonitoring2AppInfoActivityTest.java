/*
 * Checks the per-app traffic screen against usage records seeded through FakeUsageDevice for two
 * uids. The test starts the screen through its companion start method from a plain host activity,
 * rebuilds it from the started intent and waits until the mobile chart has data. It then reads the
 * totals, the Wi-Fi share bar and both seven-point lines. Only uid 10101 may count; the 5 MB of
 * uid 10102 must not show.
 */
package com.cylerix.android.keepwifi.ui.network.flowmonitoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ProgressBar;
import app.download.FakeUsageDevice;
import app.download.NetworkTrafficUtils;
import com.cylerix.android.keepwifi.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowMonitoring2AppInfoActivityTest {
  private static final long MB = 1024 * 1024;

  /** Per-app detail: the uid's Wi-Fi/mobile totals and its 7-day Wi-Fi and mobile lines. */
  @Test
  public void showsTotalsAndDailyPointsOfTheApp() throws Exception {
    FakeUsageDevice.install();
    FakeUsageDevice.grantUsageAccess();
    long today = NetworkTrafficUtils.getTodayStart();
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_WIFI, 10101, today, 2 * MB, MB);
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_MOBILE, 10101, today, MB, 0);
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_WIFI, 10102, today, 5 * MB, 0);

    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    FlowMonitoring2AppInfoActivity.Companion.start(host, 10101, "com.example.alpha", "Alpha");
    // start only records an intent on the host, so the screen is built here from that captured
    // intent.
    Intent open = shadowOf(host).getNextStartedActivity();
    FlowMonitoring2AppInfoActivity info = Robolectric.buildActivity(FlowMonitoring2AppInfoActivity.class, open).setup().get();
    LineChart wifiChart = info.findViewById(R.id.chartWifi);
    LineChart mobileChart = info.findViewById(R.id.chartMobile);
    FlowMonitoring2ReportActivityTest.waitFor(() -> mobileChart.getData() != null);

    assertEquals("Alpha", FlowMonitoring2ReportActivityTest.text(info, R.id.tvAppName));
    // 2 MB plus 1 MB of Wi-Fi make 3.00MB and mobile is 1.00MB, so Wi-Fi is 3 of 4 MB, a progress
    // of 75.
    assertEquals("3.00MB", FlowMonitoring2ReportActivityTest.text(info, R.id.tvSumWifi));
    assertEquals("1.00MB", FlowMonitoring2ReportActivityTest.text(info, R.id.tvSumMobile));
    assertEquals(75, ((ProgressBar) info.findViewById(R.id.pbSumWifi)).getProgress());

    ILineDataSet wifi = wifiChart.getData().getDataSets().get(0);
    ILineDataSet mobile = mobileChart.getData().getDataSets().get(0);
    // Seven daily points, where the first six are zero and index 6 holds today's usage.
    assertEquals(7, wifi.getEntryCount());
    for (int i = 0; i < 6; i++) {
      assertEquals(0f, wifi.getEntryForIndex(i).getY(), 0f);
      assertEquals(0f, mobile.getEntryForIndex(i).getY(), 0f);
    }
    // Today's bytes in the unit tier of each line (1 MiB of mobile is not above the MB tier).
    assertEquals(3f, wifi.getEntryForIndex(6).getY(), 0.001f);
    // 1 MiB is 1024 KiB, so the mobile line reads 1024 while the Wi-Fi line reads 3 in the next
    // tier up.
    assertEquals(1024f, mobile.getEntryForIndex(6).getY(), 0.01f);
  }
}
