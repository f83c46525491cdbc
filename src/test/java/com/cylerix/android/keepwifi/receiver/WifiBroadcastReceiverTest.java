/*
 * Feeds WifiBroadcastReceiver the system Wi-Fi broadcasts for Wi-Fi state, network state and scan
 * results. It checks the outputs: TextValue events on RxBus, notifications by id, preferences, and
 * the broadcasts sent to AlarmReceiver. setUp resets the singletons, grants location, clears the
 * static screen-on flag and subscribes to RxBus before any broadcast, so every event is recorded.
 * Helpers build the incoming intents and read the results. posted searches the recorded events;
 * safetyNotice inflates notification 10002's remote views; alarmBroadcasts filters sent intents by
 * AlarmReceiver's component.
 */
package com.cylerix.android.keepwifi.receiver;

import static com.cylerix.android.keepwifi.receiver.WifiTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import app.common.base.RxBus;
import app.download.HomeRouter;
import app.state.TextValue;
import app.util.PrefsStore;
import app.util.TimeUtils;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.WifiApp;
import io.reactivex.subscribers.TestSubscriber;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/** J26: what the Wi-Fi monitor does on each Wi-Fi broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WifiBroadcastReceiverTest {
  private final WifiBroadcastReceiver receiver = new WifiBroadcastReceiver();
  /**
   * Holds every TextValue posted since setUp, in order.
   */
  private TestSubscriber<TextValue> events;

  @Before
  public void setUp() throws Exception {
    reset();
    grantLocation();
    // A static field survives between tests in the same JVM, so it is set explicitly here.
    ScreenOnReceiver.screenOnReady = false;
    // test() records from this point on, so the subscription must come before the first broadcast.
    events = RxBus.getInstance().toObservable(TextValue.class).test();
  }

  @Test
  public void connectingShowsTheDailySafetyNoticeAndSendsTheAlarmBroadcasts() {
    connect("CafeNet", "02:00:00:00:00:01");
    // The app's screens are not showing, so the risky-network check is asked for.
    WifiApp.Companion.setAppInForeground(false);
    receiver.onReceive(app(), networkState(NetworkInfo.State.CONNECTED));

    assertTrue(posted("type_wifi_connected"));
    View safety = safetyNotice();
    assertEquals("Wi-Fi security check", text(safety, R.id.tv_title));
    assertEquals("CafeNet", text(safety, R.id.tv_content));
    // The stored day together with the SSID in IGNORE_WIFI marks CafeNet as already noticed today.
    assertEquals(TimeUtils.today(), PrefsStore.getInstance().getString("WIFI_CONNECT_TIP_DAY", ""));
    assertTrue(PrefsStore.getInstance().getStringSet("IGNORE_WIFI").contains("CafeNet"));
    assertNotNull(notification(1122));
    // The AlarmReceiver broadcasts go out only after the looper runs, and the list asserts their
    // send order.
    idle(Duration.ofSeconds(1));
    assertEquals(List.of("wifi_safe_notification_update", "retry_net"), alarmBroadcasts());

    // The same network again that day: no second notice. A new one gets its own.
    notifications().cancelAll();
    // Three seconds of emulated time pass before each later broadcast. WifiStateGuard keeps a last
    // time for each kind of event, and reset() clears those times.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    receiver.onReceive(app(), new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    assertTrue(posted("type_scan_results_available"));
    // Same SSID on the same day: no safety notice, though 1122 is posted again after cancelAll.
    assertNull(notification(10002));
    assertNotNull(notification(1122));
    connect("OtherNet", "02:00:00:00:00:02");
    ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    receiver.onReceive(app(), new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    // A different SSID is not in IGNORE_WIFI, so it gets its own notice the same day.
    assertEquals("OtherNet", text(safetyNotice(), R.id.tv_content));

    // Cleared first, so a true afterwards must have been written by the disconnect handling.
    PrefsStore.getInstance().putBoolean("is_need_scan", false);
    receiver.onReceive(app(), networkState(NetworkInfo.State.DISCONNECTED));
    assertTrue(posted("type_wifi_disconnected"));
    assertTrue(PrefsStore.getInstance().getBoolean("is_need_scan", false));
    // contains, not equals: the list still holds the broadcasts sent on connect.
    assertTrue(alarmBroadcasts().contains("wifi_disconnect_noti"));
  }

  @Test
  public void aNewDayForgetsTheNetworksNoticedTheDayBefore() {
    // The stored day is in the past and CafeNet is still listed. Reconnecting to CafeNet after the
    // OtherNet scan must show its notice, which shows the set was dropped once the day changed.
    PrefsStore.getInstance().putString("WIFI_CONNECT_TIP_DAY", "2000-01-01");
    PrefsStore.getInstance().putStringSet("IGNORE_WIFI", Set.of("CafeNet"));
    connect("OtherNet", "02:00:00:00:00:02");
    receiver.onReceive(app(), new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    connect("CafeNet", "02:00:00:00:00:01");
    ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    receiver.onReceive(app(), new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    assertEquals("CafeNet", text(safetyNotice(), R.id.tv_content));
  }

  @Test
  public void wifiOnButStillOfflineAMinuteLaterGivesTheFreeWifiNotice() throws Exception {
    // Wi-Fi on but not associated. The scan lists two open networks and one WPA2 network.
    connect(null, null);
    scanResults(network("Free1", "02:00:00:00:00:0a", "[ESS]"), network("Free2", "02:00:00:00:00:0b", "[ESS]"),
        network("Home", "02:00:00:00:00:0c", "[WPA2-PSK-CCMP][ESS]"));
    receiver.onReceive(app(), wifiState(WifiManager.WIFI_STATE_ENABLED));
    assertTrue(posted("type_wifi_enabled"));
    assertNotNull(notification(1122));

    // Polls for up to 75 real seconds while background work runs. The title counts only the two
    // "[ESS]" networks; Home is excluded by its WPA2 flags.
    waitFor(() -> notification(10011) != null, 75);
    Notification free = notification(10011);
    assertEquals("2 free Wi-Fi networks found nearby", title(free));
    assertEquals(53, mode(free.contentIntent));

    // Cleared so that the true checked below comes from handling WIFI_STATE_DISABLED.
    PrefsStore.getInstance().putBoolean("is_need_scan", false);
    receiver.onReceive(app(), wifiState(WifiManager.WIFI_STATE_DISABLED));
    assertTrue(posted("type_wifi_disabled"));
    assertTrue(PrefsStore.getInstance().getBoolean("is_need_scan", false));
  }

  /**
   * True if any recorded event's text equals type; the order of events does not matter.
   */
  private boolean posted(String type) {
    for (TextValue value : events.values()) {
      if (type.equals(value.text)) return true;
    }
    return false;
  }

  /**
   * Asserts mode 46 and HomeRouter's launch activity, then inflates the RemoteViews into a
   * throwaway FrameLayout so text() can read the fields. The call fails if notification 10002 is
   * absent.
   */
  private static View safetyNotice() {
    Notification notice = notification(10002);
    assertEquals(46, mode(notice.contentIntent));
    assertEquals(HomeRouter.INSTANCE.getLaunchActivity().getName(),
        shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    return notice.contentView.apply(app(), new FrameLayout(app()));
  }

  /**
   * Keeps only intents addressed explicitly to AlarmReceiver, in send order, from every broadcast
   * sent during the test.
   */
  private static List<String> alarmBroadcasts() {
    List<String> actions = new ArrayList<>();
    for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
      if (intent.getComponent() != null && AlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
        actions.add(intent.getAction());
      }
    }
    return actions;
  }

  private static Intent wifiState(int state) {
    return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
  }

  private static Intent networkState(NetworkInfo.State state) {
    // Builds a Wi-Fi NetworkInfo with no detailed state, subtype 0, marked connected-or-connecting
    // true, and the given state.
    NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
    return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
  }
}
