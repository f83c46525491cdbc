/*
 * Seeds a week of per-uid usage and opens the flow-monitoring content of MainActivity. It then
 * follows the report button into the report screen and checks the figures, the top-app lists and
 * the shared report image. The two static helpers, text and waitFor, are also used by the per-app
 * detail test in this package.
 */
package com.cylerix.android.keepwifi.ui.network.flowmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.download.FakeUsageDevice;
import app.download.NetworkTrafficUtils;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.MainActivity;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowMonitoring2ReportActivityTest {
  private static final long MB = 1024 * 1024;

  /** Tab's report: yesterday vs 7 days per network, top apps of the last 24 h, shared as an image. */
  @Test
  public void reportFromTabShowsFiguresTopAppsAndSharesImage() throws Exception {
    FakeUsageDevice.install();
    FakeUsageDevice.grantUsageAccess();
    FakeUsageDevice.installApp("com.example.alpha", "Alpha", 10101);
    FakeUsageDevice.installApp("com.example.beta", "Beta", 10102);
    // One millisecond before today's start is the last moment of yesterday. The second instant is
    // three days back plus an hour, inside the week but outside yesterday.
    long yesterday = NetworkTrafficUtils.getTodayStart() - 1;
    long threeDaysAgo = NetworkTrafficUtils.getTodayStart() - TimeUnit.DAYS.toMillis(3) + TimeUnit.HOURS.toMillis(1);
    // Yesterday's mobile total is 1 + 2 + 1 = 4 MB over three uids. The two three-days-ago records
    // add 2 MB of mobile and 4 MB of Wi-Fi to the week only.
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_MOBILE, 10101, yesterday, MB, 0);
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_MOBILE, 10102, yesterday, MB, MB);
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_MOBILE, 1000, yesterday, MB, 0);
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_WIFI, 10101, yesterday, 2 * MB, MB);
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_WIFI, 10102, yesterday, MB, 0);
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_MOBILE, 10101, threeDaysAgo, 2 * MB, 0);
    FakeUsageDevice.addUsage(ConnectivityManager.TYPE_WIFI, 10101, threeDaysAgo, 4 * MB, 0);
    // Shared storage as on a device: the app's obb folder lies under the external storage root.
    File sdcard = ShadowEnvironment.addExternalDir("sdcard");
    ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());

    // MainActivity opens with the mode extra this test uses, and the wait holds until the flow
    // content view is shown.
    Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("intent_param_mode", 13);
    MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
    waitFor(() -> main.findViewById(R.id.sv_flow_content).isShown());
    main.findViewById(R.id.btn_flow_report).performClick();
    Intent open = shadowOf(main).getNextStartedActivity();

    FlowMonitoring2ReportActivity report = Robolectric.buildActivity(FlowMonitoring2ReportActivity.class, open).setup().get();
    // The change is (yesterday − week) / week: mobile (4 − 6) / 6 = −33.3%, shown as −33%, and
    // Wi-Fi (4 − 8) / 8 = −50%.
    assertEquals("4.00MB", text(report, R.id.tvYesterdayMobile));
    assertEquals("6.00MB", text(report, R.id.tv7DayMobile));
    assertEquals("-33%", text(report, R.id.tv7Date));
    assertEquals("4.00MB", text(report, R.id.tvYesterdayWifi));
    assertEquals("8.00MB", text(report, R.id.tv7DayWifi));
    assertEquals("-50%", text(report, R.id.tv7DateWifi));

    waitFor(() -> text(report, R.id.tvTop5Mobile).length() > 0);
    // Only Alpha and Beta are installed, and 75% matches their 1 MB + 2 MB out of the 4 MB mobile
    // total, which includes uid 1000. On Wi-Fi, Alpha's 3 MB and Beta's 1 MB make up the whole 4
    // MB.
    assertEquals("75%", text(report, R.id.tvTop5Mobile));
    assertEquals("100%", text(report, R.id.tvTop5Wifi));
    RecyclerView mobileApps = report.findViewById(R.id.recyclerViewMobile);
    // The first rows are Beta (2 MB mobile) and Alpha (3 MB Wi-Fi), the larger user on each
    // network.
    assertEquals("Beta", ((TextView) mobileApps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvAppName)).getText().toString());
    RecyclerView wifiApps = report.findViewById(R.id.recyclerViewWifi);
    assertEquals("Alpha", ((TextView) wifiApps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvAppName)).getText().toString());

    // Sharing writes flowReport.jpg into the obb directory and starts a chooser around a SEND
    // intent whose stream is a content URI from the app's file provider. The test waits for the
    // chooser before reading it.
    report.onTitleRightTipPressed();
    waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(report).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", image.getScheme());
    assertEquals(report.getPackageName() + ".fileprovider", image.getAuthority());
    assertTrue(new File(report.getObbDir(), "flowReport.jpg").length() > 0);
    assertNotNull(report.getContentResolver().openInputStream(image));
  }

  /**
   * Reads a TextView's current text as a String.
   */
  static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Runs up to 200 rounds of 100 ms looper time plus a 50 ms sleep (20 s of looper time), then
   * fails if the condition still does not hold. The extra second afterwards lets work posted by
   * the change finish before the caller reads the views.
   */
  static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
    assertTrue(condition.getAsBoolean());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }
}
