/*
 * Drives the resident status notification through three Wi-Fi states using the WifiTestDevice
 * helpers: connected, disconnected with scan results, and Wi-Fi off. For each state, postedStatus
 * builds the notification, reads the one posted under id 1122 and inflates its RemoteViews. tap
 * then clicks a cell and returns the mode carried by the intent that starts MainActivity. The
 * expected modes are compared as plain ints.
 */
package app.download;

import static com.cylerix.android.keepwifi.receiver.WifiTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25: the resident Wi-Fi status notification and the pages its cells open. */
@RunWith(RobolectricTestRunner.class)
public class WifiNotifierTest {

  @Before
  public void setUp() throws Exception {
    // Each test starts from a reset test device with location granted.
    reset();
    grantLocation();
  }

  @Test
  public void statusShowsTheNetworkOrTheNearbyCountAndEachCellOpensItsPage() {
    connect("HomeNet", "02:00:00:00:00:01");
    View view = postedStatus();
    assertEquals("HomeNet", text(view, R.id.tv_noti_wifi_status));
    assertEquals(56, tap(view, R.id.ll_noti_wifi_status));
    assertEquals(5, tap(view, R.id.ll_noti_security));
    assertEquals(13, tap(view, R.id.ll_noti_traffic));
    assertEquals(48, tap(view, R.id.ll_noti_speed));

    // Not connected: secured networks plus open (ESS) ones are counted.
    connect(null, null);
    scanResults(network("A", "02:00:00:00:00:0a", "[WPA2-PSK-CCMP][ESS]"),
        network("B", "02:00:00:00:00:0b", "[WPA2-PSK-CCMP][ESS]"),
        network("Free", "02:00:00:00:00:0c", "[ESS]"));
    view = postedStatus();
    // Two secured networks and one open one give a count of three, shown with its trailing space.
    assertEquals("3 ", text(view, R.id.tv_noti_wifi_number));
    assertEquals("Wi-Fi available", text(view, R.id.tv_noti_wifi_status));
    assertEquals(54, tap(view, R.id.ll_noti_wifi_status));

    // Wi-Fi off: the discover prompt.
    wifi().setWifiEnabled(false);
    view = postedStatus();
    assertEquals("Discover Wi-Fi nearby", text(view, R.id.tv_noti_wifi_status));
    assertEquals(55, tap(view, R.id.ll_noti_wifi_status));
  }

  private static View postedStatus() {
    // Built only to compare layouts; the notification that is inflated and clicked is the posted
    // one.
    Notification built = WifiNotifier.INSTANCE.buildStatusNotification(app());
    Notification posted = notification(1122);
    assertEquals("total_status", posted.getChannelId());
    // A nonzero result means the ongoing flag is set, so the notification is not dismissable by
    // the user.
    assertNotEquals(0, posted.flags & Notification.FLAG_ONGOING_EVENT);
    assertEquals(built.contentView.getLayoutId(), posted.contentView.getLayoutId());
    // apply inflates the RemoteViews into real views so their click handlers can be performed.
    return posted.contentView.apply(app(), new FrameLayout(app()));
  }

  /** Taps the cell and returns the MainActivity mode it opened. */
  private static int tap(View root, int id) {
    assertTrue(root.findViewById(id).performClick());
    Intent started = shadowOf(app()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    // -1 comes back when the intent has no mode extra, which fails any expected mode.
    return started.getIntExtra("intent_param_mode", -1);
  }
}
