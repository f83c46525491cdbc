/*
 * Drives the network-repair flow under Robolectric, with the repair checks pointed at localhost
 * and a MockWebServer so they never reach the outside network. The first test enters from the main
 * screen's repair entry and lets the repair activity run until it finishes itself. It then builds
 * the return screen from the intent that the repair activity started. The second test drives
 * NetworkRepairPresenter directly through a recording view and stops it between showing the list
 * and the first repair action. Both tests share the static WifiNetworkUtil fields, which setUp
 * saves and overwrites and tearDown puts back.
 */
package com.cylerix.android.keepwifi.ui.network.repair;

import static com.cylerix.android.keepwifi.ui.home.NetManageFragmentTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.download.WifiNetworkUtil;
import app.network.repair.RepairView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.data.NetworkRepairInfo;
import com.cylerix.android.keepwifi.ui.MainActivity;
import com.trello.rxlifecycle2.LifecycleTransformer;
import java.time.Duration;
import java.util.ArrayList;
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

@RunWith(RobolectricTestRunner.class)
public class NetworkRepairActivityTest {
  /**
   * JUnit makes a new instance for each test, so each test gets its own unstarted server.
   */
  private final MockWebServer server = new MockWebServer();
  /**
   * Original values of the static WifiNetworkUtil fields; tearDown restores them so later test
   * classes see the defaults.
   */
  private String dnsPrimaryHost;
  private String pingGoogleUrl;

  @Before
  public void setUp() throws Exception {
    // Without a dispatcher, the server answers requests from this queue in order, so the repair
    // run has four "ok" replies available.
    for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setBody("ok"));
    server.start();
    // Saved before being overwritten below; the order matters, because saving afterwards would
    // capture the test values.
    dnsPrimaryHost = WifiNetworkUtil.dnsPrimaryHost;
    pingGoogleUrl = WifiNetworkUtil.pingGoogleUrl;
    WifiNetworkUtil.dnsPrimaryHost = "localhost";
    // Taken after start(), when the server's port is known, so the reachability check hits this
    // server.
    WifiNetworkUtil.pingGoogleUrl = server.url("/").toString();
  }

  @After
  public void tearDown() throws Exception {
    WifiNetworkUtil.dnsPrimaryHost = dnsPrimaryHost;
    WifiNetworkUtil.pingGoogleUrl = pingGoogleUrl;
    // Runs after the statics are restored, so nothing is left pointing at a closed port.
    server.shutdown();
  }

  @Test
  public void repairEntryRunsTheChecksToTheReturnScreen() throws Exception {
    WifiManager wifiManager =
        (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    // A DhcpInfo with only the lease set is given to the shadowed WifiManager before any screen is
    // built, so the checks find DHCP data to read.
    DhcpInfo dhcp = new DhcpInfo();
    dhcp.leaseDuration = 3600;
    shadowOf(wifiManager).setDhcpInfo(dhcp);

    // No Wi-Fi connection: the tab offers the repair entry.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Runs main-thread work posted up to two seconds ahead, so the tab has settled before its
    // repair entry is clicked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    main.findViewById(R.id.tvNetworkRepair).performClick();
    // Robolectric only records the start, so the repair activity is built by hand from this
    // intent.
    Intent start = shadowOf(main).getNextStartedActivity();
    assertEquals(NetworkRepairActivity.class.getName(), start.getComponent().getClassName());

    NetworkRepairActivity repair = Robolectric.buildActivity(NetworkRepairActivity.class, start).setup().get();
    // Polls until the repair activity finishes itself, which marks that its checks and repairs
    // ran; the assert that follows fails the test if the limit ran out first.
    waitFor(repair::isFinishing, 15);
    assertTrue(repair.isFinishing());
    Intent result = shadowOf(repair).getNextStartedActivity();
    assertEquals(NetworkRepairReturnActivity.class.getName(), result.getComponent().getClassName());
    // The hosts file lives on the system partition, which the app cannot rewrite, so the repair
    // reports failure and the return screen offers the airplane-mode reset.
    assertFalse(result.getBooleanExtra("IS_REPAIR_SUCCEED", true));
    // The repair list holds only the problem rows; each shows the repair result of its own type
    // (hosts 6 = repair failed), whatever its position.
    RecyclerView list = repair.findViewById(R.id.recyclerView);
    // The adapter's data list is read directly, so rows that are not laid out still count.
    List<NetworkRepairInfo> rows = ((BaseQuickAdapter<NetworkRepairInfo, ?>) list.getAdapter()).getData();
    assertTrue(rows.size() < 6);
    assertTrue(rows.contains(new NetworkRepairInfo(4, 6)));
    // The row's toString is the failure message, so a failing row is named in the report.
    for (NetworkRepairInfo row : rows) assertTrue(row.toString(), row.getState() >= 4);

    // Built from the started intent, so the return screen sees the same extras as in the real
    // flow.
    NetworkRepairReturnActivity done = Robolectric.buildActivity(NetworkRepairReturnActivity.class, result).setup().get();
    assertEquals(done.getString(R.string.Network_NetworkRepair_NetworkRepairFailed),
        ((TextView) done.findViewById(R.id.tvScan)).getText().toString());
    assertEquals(View.VISIBLE, done.findViewById(R.id.layoutSetAirplaneMode).getVisibility());
  }

  @Test
  public void stopScanInTheRepairPauseSkipsTheRepairActions() throws Exception {
    WifiManager wifiManager =
        (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    // An empty DhcpInfo and Wi-Fi switched off give the scan a switch problem, and its first
    // repair would turn Wi-Fi back on.
    shadowOf(wifiManager).setDhcpInfo(new DhcpInfo());
    wifiManager.setWifiEnabled(false);
    List<List<NetworkRepairInfo>> shown = new ArrayList<>();
    // Records each list passed to showRepairList and ignores the other callbacks; createObservable
    // returns null.
    RepairView view = new RepairView() {
      @Override public void showRepairList(List<NetworkRepairInfo> list) { shown.add(list); }
      @Override public void appendRepairList(List<NetworkRepairInfo> list) {}
      @Override public void showProgress(int type, int state) {}
      @Override public void showRepairing(boolean succeed) {}
      @Override public <T> LifecycleTransformer<T> createObservable() { return null; }
    };
    NetworkRepairPresenter presenter = new NetworkRepairPresenter(RuntimeEnvironment.getApplication(), view);
    presenter.startScan();
    // Runs only queued main-thread work, so the scan moves on one step at a time.
    for (int i = 0; i < 300 && shown.isEmpty(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The first repair (the switches: Wi-Fi back on) waits 600 ms; stopping there skips it.
    presenter.stopScan();
    // Waits well past the 600 ms repair delay, so a repair that had not been skipped would have
    // turned Wi-Fi on by now.
    Thread.sleep(1500);
    // Passes only if a list was shown and Wi-Fi is still off.
    assertFalse(shown.isEmpty() || wifiManager.isWifiEnabled());
  }
}
