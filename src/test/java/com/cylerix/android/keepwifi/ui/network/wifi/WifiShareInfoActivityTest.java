/*
 * Checks the LAN device list. setUp writes a neighbour table into the file named by IP_NEIGH_FILE
 * and imports the MAC vendor list so that hardware prefixes resolve to vendor names. open() builds
 * the screen with or without its device scan and waits until the scan view hides, and row() and
 * name() then read a device row by its IP. The test checks vendor names and renames a device
 * through DeviceInfoDialog. It then reopens the screen to see the saved nickname, and checks that
 * a nickname stored for a device missing from one scan comes back once that device is found again.
 */
package com.cylerix.android.keepwifi.ui.network.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.download.MacVendorLookup;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.home.NetManageFragmentTest;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import wifi.dialog.DeviceInfoDialog;

/** The LAN screen lists the devices the neighbour table gives, with vendors, and keeps nicknames. */
@RunWith(RobolectricTestRunner.class)
public class WifiShareInfoActivityTest {

  /** What `ip neigh show` prints: src/test/bin/ip reads it. */
  private final File neighbours = new File(System.getenv("IP_NEIGH_FILE"));

  @Before
  public void setUp() throws Exception {
    // Drops the cached PrefsStore, so nicknames saved by an earlier test are not found.
    app.util.PrefsStore.instance = null;
    // Loads the vendor table, so the prefixes in the neighbour lines resolve to the names asserted
    // below.
    new MacVendorLookup().importMacList();
    // Two lines carry an lladdr, and the FAILED line has none, so the list leaves it out.
    Files.write(neighbours.toPath(), String.join("\n",
        "127.77.0.23 dev wlan0 lladdr 00:00:0c:12:34:56 REACHABLE",
        "127.77.0.40 dev wlan0 lladdr 00:1e:c2:aa:bb:cc STALE",
        "127.77.0.50 dev wlan0  FAILED").getBytes());
  }

  @After
  public void tearDown() {
    // Deleted so that every test writes its own table before the screen reads it.
    neighbours.delete();
  }

  /** With scan, the screen first runs the app's device scan (LanDeviceScanner) to its end. */
  private static WifiShareInfoActivity open(boolean scan) throws InterruptedException {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiShareInfoActivity.class)
        .putExtra("key_is_scan_devices_count", scan);
    WifiShareInfoActivity activity = Robolectric.buildActivity(WifiShareInfoActivity.class, intent).setup().get();
    View scanView = activity.findViewById(R.id.scanView);
    // Waits, with a limit of 20, until the scan view hides, then idles 100 ms so the finished list
    // is bound.
    NetManageFragmentTest.waitFor(() -> scanView.getVisibility() == View.GONE, 20);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    return activity;
  }

  private static View row(WifiShareInfoActivity activity, String ip) {
    RecyclerView rv = activity.findViewById(R.id.rvWifiShareInfo);
    // Only laid-out children are searched, so a row that was never bound gives null.
    for (int i = 0; i < rv.getChildCount(); i++) {
      TextView tvIp = rv.getChildAt(i).findViewById(R.id.tvIp);
      if (tvIp != null && ip.contentEquals(tvIp.getText())) return rv.getChildAt(i);
    }
    return null;
  }

  private static String name(View row) {
    return ((TextView) row.findViewById(R.id.tvDevice)).getText().toString();
  }

  @Test
  public void listsDevicesWithVendorsAndKeepsANickname() throws Exception {
    // A nickname given earlier to a device that this scan does not find.
    app.util.PrefsStore.getInstance().putString("WIFI_SHARE_INFO", "[{\"mac\":\"00:11:22:33:44:55\",\"nick_name\":\"TV\"}]");
    WifiShareInfoActivity activity = open(true);
    // This device, the gateway, a spacer and the two neighbours with a hardware address.
    assertEquals(5, ((RecyclerView) activity.findViewById(R.id.rvWifiShareInfo)).getAdapter().getItemCount());
    View cisco = row(activity, "127.77.0.23");
    assertNotNull(cisco);
    assertEquals("Cisco Systems, Inc", name(cisco));
    assertEquals("Apple, Inc", name(row(activity, "127.77.0.40")));
    // The shadow records which resource the drawable was created from, so the icon is checked by
    // resource id.
    assertEquals(R.drawable.ic_device,
        shadowOf(((ImageView) cisco.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());

    click(cisco.findViewById(R.id.ll_wifi_info));
    shadowOf(Looper.getMainLooper()).idle();
    DeviceInfoDialog dialog = null;
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof DeviceInfoDialog) dialog = (DeviceInfoDialog) f;
    }
    assertNotNull(dialog);
    EditText nickname = dialog.getView().findViewById(R.id.etDeviceNickname);
    // The nickname field opens filled with the row's current name, here the vendor name.
    assertEquals("Cisco Systems, Inc", nickname.getText().toString());
    nickname.setText("Printer");
    click(dialog.getView().findViewById(R.id.tvConfirm));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    // The confirm updates the open list without a rescan.
    assertEquals("Printer", name(row(activity, "127.77.0.23")));

    // The saved nickname comes back when the list is built again.
    assertEquals("Printer", name(row(open(false), "127.77.0.23")));
    // The absent device's nickname outlived that save and comes back with the device.
    Files.write(neighbours.toPath(), "127.77.0.60 dev wlan0 lladdr 00:11:22:33:44:55 REACHABLE".getBytes());
    assertEquals("TV", name(row(open(true), "127.77.0.60")));

    // Taps the first activity, which is still alive after the later screens were opened.
    click(activity.findViewById(R.id.btnSpeedTest));
    Intent speed = shadowOf(activity).getNextStartedActivity();
    assertEquals(45, speed.getIntExtra("intent_param_mode", 0));
  }

  /** Clicks without the app's repeat-tap guard seeing an earlier test's tap. */
  private static void click(View view) {
    app.util.ServiceUtils.lastRapidCallTime = 0;
    app.util.ServiceUtils.lastRapidTapTime = 0;
    view.performClick();
  }
}
