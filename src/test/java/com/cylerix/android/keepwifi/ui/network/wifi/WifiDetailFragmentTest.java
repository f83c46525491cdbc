/*
 * Checks the Wi-Fi tab's connected state and the detail fragment it opens, using a faked
 * connection. connectHome fills a WifiManager shadow with one scan result and a matching
 * connection to "Home", and the test applies it to both the application and the activity context.
 * Once the main screen settles, the test checks the connected layout, the signal text and the
 * connected-devices link. It then opens WifiDetailFragment and reads the content of its rows. The
 * speed-test URL points at a MockWebServer during the test and is restored afterwards.
 */
package com.cylerix.android.keepwifi.ui.network.wifi;

import static com.cylerix.android.keepwifi.ui.home.NetManageFragmentTest.scan;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.download.SpeedTester;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.MainActivity;
import com.cylerix.android.keepwifi.ui.widget.WiFiInfoView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiDetailFragmentTest {
  private final MockWebServer server = new MockWebServer();
  /**
   * Original SpeedTester URL, put back in tearDown.
   */
  private String speedTestUrl;

  @Before
  public void setUp() throws Exception {
    // A single queued reply with a ten-byte body serves any speed download that the screen starts.
    server.enqueue(new MockResponse().setBody("0123456789"));
    server.start();
    speedTestUrl = SpeedTester.speedTestUrl;
    // Taken after start(), when the server's port is known.
    SpeedTester.speedTestUrl = server.url("/speedTestDownload.data").toString();
  }

  @After
  public void tearDown() throws Exception {
    SpeedTester.speedTestUrl = speedTestUrl;
    server.shutdown();
  }

  private static void connectHome(Context context) {
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    // The scan result carries the same BSSID and RSSI as the connection below, so the list entry
    // and the connection agree.
    shadowOf(wifiManager).setScanResults(Collections.singletonList(
        scan("Home", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]", -45)));
    WifiInfo info = ShadowWifiInfo.newInstance();
    ShadowWifiInfo connection = shadowOf(info);
    connection.setSSID("Home");
    connection.setBSSID("aa:aa:aa:aa:aa:01");
    connection.setRssi(-45);
    connection.setLinkSpeed(72);
    // 2437 MHz is channel 6 in the 2.4 GHz band, which is where the "6" asserted in the detail
    // rows comes from.
    connection.setFrequency(2437);
    connection.setNetworkId(1);
    // COMPLETED marks the supplicant as associated, so the connection counts as established.
    connection.setSupplicantState(SupplicantState.COMPLETED);
    shadowOf(wifiManager).setConnectionInfo(info);
  }

  @Test
  public void connectedNetworkDetailsOpenFromTheWifiTab() {
    // Android only gives out scan results and SSIDs to apps with location permission, so both are
    // granted before the screen reads them.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    connectHome(RuntimeEnvironment.getApplication());

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Each context has its own WifiManager under Robolectric; on a device they all read one state.
    connectHome(activity);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_connected).getVisibility());
    // While connected, the repair entry that the unconnected tab shows stays hidden.
    assertEquals(View.GONE, activity.findViewById(R.id.tvNetworkRepair).getVisibility());
    TextView signal = ((WiFiInfoView) activity.findViewById(R.id.wifiInfoView)).findViewById(R.id.tvWiFiInfo1);
    // The text comes from the RSSI of -45 set in connectHome.
    assertTrue(signal.getText().toString().contains("-45 dBm"));
    activity.findViewById(R.id.tvWiFiConnectedDevice).performClick();
    assertEquals(WifiShareInfoActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    activity.findViewById(R.id.tvWifiDetail).performClick();
    // Lets the fragment transaction started by the click commit before the fragments are listed.
    shadowOf(Looper.getMainLooper()).idle();

    WifiDetailFragment detail = null;
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // If more than one matches, the last one in the manager's list is used.
      if (fragment instanceof WifiDetailFragment) detail = (WifiDetailFragment) fragment;
    }
    assertNotNull(detail);
    RecyclerView rows = detail.getView().findViewById(R.id.recyclerView);
    List<String> contents = new ArrayList<>();
    for (Object item : ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData()) {
      contents.add(((WifiDetailFragment.InfoItem) item).getContent());
    }
    // Nine rows; "72Mbps" comes from the link speed of 72, and the BSSID from connectHome.
    assertEquals(9, contents.size());
    assertTrue(contents.toString(), contents.contains("72Mbps"));
    assertTrue(contents.toString(), contents.contains("aa:aa:aa:aa:aa:01"));
    assertTrue(contents.toString(), contents.contains("6"));
  }
}
