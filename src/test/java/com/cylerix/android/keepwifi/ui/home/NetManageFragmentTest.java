/*
 * Drives the Wi-Fi list tab of MainActivity under Robolectric against a shadow WifiManager whose
 * scan holds one WPA2 network and one open network. Before each test, setUp grants location
 * permissions and seeds those scan results. startTab builds the activity and advances the main
 * looper so the list fills. row and child then find list rows and child dialogs of the tab. The
 * tests cover the row icons, a later scan's broadcast, the menu drawer and both connect paths,
 * each of which ends when the shadow WifiManager holds a configuration for the tapped network.
 */
package com.cylerix.android.keepwifi.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.util.ServiceUtils;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.receiver.WifiBroadcastReceiver;
import com.cylerix.android.keepwifi.receiver.WifiTestDevice;
import com.cylerix.android.keepwifi.ui.MainActivity;
import com.cylerix.android.keepwifi.ui.dialog.WifiConnectingDialog;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import wifi.dialog.WifiPasswordDialog;

@RunWith(RobolectricTestRunner.class)
public class NetManageFragmentTest {
  /**
   * Shadowed system service shared by setUp and the tests; a finished connect shows up as an entry
   * in its configured networks.
   */
  private WifiManager wifiManager;

  /**
   * Builds a scan entry from a name, an address, a capability string and a signal level in dBm.
   * Every entry gets the same frequency, so rows differ only in these four values.
   */
  public static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
    ScanResult result = new ScanResult();
    result.SSID = ssid;
    result.BSSID = bssid;
    result.capabilities = capabilities;
    result.level = level;
    result.frequency = 2437;
    return result;
  }

  /**
   * Polls the condition while running the main looper. Each round moves the looper clock 100 ms
   * and sleeps 50 ms of real time so background connect work can progress, and it stops after
   * seconds * 20 rounds (5 seconds gives 100 rounds, about 10 s of looper time). It never fails on
   * its own when time runs out; the final idle runs whatever is posted, and the caller's
   * assertions decide.
   */
  public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
    for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Before
  public void setUp() {
    Context app = RuntimeEnvironment.getApplication();
    // Location permission is granted before any activity starts, since Android requires it to read
    // Wi-Fi scan results.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    shadowOf(wifiManager).setScanResults(Arrays.asList(
        scan("Home", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]", -45),
        scan("Cafe", "aa:aa:aa:aa:aa:02", "[ESS]", -70)));
  }

  /** Starts the app's main screen on the Wi-Fi tab and lets its scan sweep finish. */
  private NetManageFragment startTab() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Two seconds of looper time let the tab's posted work run before its fragment is looked up.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof NetManageFragment) return (NetManageFragment) fragment;
    }
    throw new AssertionError("no Wi-Fi tab");
  }

  /**
   * Searches only the rows the RecyclerView has laid out as children, matching on the name
   * TextView; contentEquals compares the text whatever its CharSequence type. A missing row fails
   * the test at once.
   */
  private static View row(NetManageFragment tab, String ssid) {
    RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView name = list.getChildAt(i).findViewById(R.id.tv_apk_name);
      if (name != null && ssid.contentEquals(name.getText())) return list.getChildAt(i);
    }
    throw new AssertionError("no row " + ssid);
  }

  /**
   * Returns the first child fragment of the tab with the given type, or null, so a test can assert
   * that a dialog was never shown.
   */
  private static <T extends Fragment> T child(NetManageFragment tab, Class<T> type) {
    for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) return type.cast(fragment);
    }
    return null;
  }

  @Test
  public void listsScannedNetworksWithSignalAndLock() {
    NetManageFragment tab = startTab();

    View home = row(tab, "Home");
    View cafe = row(tab, "Cafe");
    // "Home" has WPA2 in its capabilities and gets the lock, while "Cafe", with only [ESS], does
    // not. The icon checks pin the tab's choice for a strong secured signal (-45) and a weaker
    // open one (-70), read back through the shadow drawable's resource id.
    assertEquals(View.VISIBLE, home.findViewById(R.id.iv_lock).getVisibility());
    assertEquals(View.GONE, cafe.findViewById(R.id.iv_lock).getVisibility());
    assertEquals(R.drawable.wifi_5,
        shadowOf(((ImageView) home.findViewById(R.id.iv_pic)).getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.wifi_free_3,
        shadowOf(((ImageView) cafe.findViewById(R.id.iv_pic)).getDrawable()).getCreatedFromResId());
    // No connection: the repair entry is offered instead of the connected card.
    assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.tvNetworkRepair).getVisibility());
    assertEquals(View.GONE, tab.getView().findViewById(R.id.ll_connected).getVisibility());
  }

  /** A scan that ends after the tab's first sweep: the receiver's event brings its networks in. */
  @Test
  public void showsNetworksOfALaterScan() throws Exception {
    WifiTestDevice.reset();
    NetManageFragment tab = startTab();
    // The new result list replaces the seeded one only after the first sweep, so "Library" can
    // reach the list only through the broadcast below.
    shadowOf(wifiManager).setScanResults(Arrays.asList(scan("Library", "aa:aa:aa:aa:aa:03", "[ESS]", -60)));
    Context app = RuntimeEnvironment.getApplication();
    // The test registers the receiver itself before sending the broadcast, and 100 ms of looper
    // time then delivers it.
    app.registerReceiver(new WifiBroadcastReceiver(), new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

    assertNotNull(row(tab, "Library"));
  }

  @Test
  public void menuButtonOpensTheDrawer() {
    NetManageFragment tab = startTab();
    tab.getView().findViewById(R.id.ivMenu).performClick();

    // The drawer slides in as the window is drawn.
    DrawerLayout drawer = tab.requireActivity().findViewById(R.id.dr_layout);
    View window = tab.requireActivity().getWindow().getDecorView();
    // A bitmap the size of the decor view backs the canvas that the window is drawn into on each
    // round.
    Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
    // Up to 100 rounds of 20 ms looper time, each followed by a draw, so the loop covers two
    // seconds of animation before the assertion.
    for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.END); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      window.draw(canvas);
    }
    assertTrue(drawer.isDrawerOpen(Gravity.END));
  }

  @Test
  public void securedNetworkAsksPasswordOfEightCharactersThenConnects() throws Exception {
    NetManageFragment tab = startTab();
    row(tab, "Home").performClick();
    shadowOf(Looper.getMainLooper()).idle();

    WifiPasswordDialog dialog = child(tab, WifiPasswordDialog.class);
    assertNotNull(dialog);
    EditText password = dialog.getView().findViewById(R.id.edt_pwd);
    View submit = dialog.getView().findViewById(R.id.btn_submit);
    // Seven characters leave submit disabled and eight enable it, so eight is the shortest
    // accepted password.
    password.setText("1234567");
    assertFalse(submit.isEnabled());
    password.setText("12345678");
    assertTrue(submit.isEnabled());
    // Zeroing the shared timestamp of the rapid-tap guard keeps an earlier guarded call from
    // swallowing this click.
    ServiceUtils.lastRapidCallTime = 0;
    submit.performClick();
    shadowOf(Looper.getMainLooper()).idle();

    WifiConnectingDialog connecting = child(tab, WifiConnectingDialog.class);
    assertNotNull(connecting);
    // The connect is finished once a configuration exists and the connecting dialog shows its
    // second check mark.
    waitFor(() -> !wifiManager.getConfiguredNetworks().isEmpty()
        && connecting.getView().findViewById(R.id.iv_check_2).getVisibility() == View.VISIBLE, 5);
    WifiConfiguration config = wifiManager.getConfiguredNetworks().get(0);
    // WifiConfiguration stores an ASCII SSID and passphrase inside double quotes, so the saved
    // values carry them.
    assertEquals("\"Home\"", config.SSID);
    assertEquals("\"12345678\"", config.preSharedKey);
  }

  @Test
  public void openNetworkConnectsWithoutPassword() throws Exception {
    NetManageFragment tab = startTab();
    row(tab, "Cafe").performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertNull(child(tab, WifiPasswordDialog.class));
    WifiConnectingDialog connecting = child(tab, WifiConnectingDialog.class);
    assertNotNull(connecting);
    waitFor(() -> !wifiManager.getConfiguredNetworks().isEmpty()
        && connecting.getView().findViewById(R.id.iv_check_2).getVisibility() == View.VISIBLE, 5);
    WifiConfiguration config = wifiManager.getConfiguredNetworks().get(0);
    assertEquals("\"Cafe\"", config.SSID);
    // An open network is saved with key management NONE.
    assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
  }
}
