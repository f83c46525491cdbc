/*
 * Static helpers shared by the receiver tests: they set up the emulated device's Wi-Fi, location
 * and notifications through Robolectric shadows and read back what the app did. reset must run
 * first in each test, because the app keeps static singletons and timestamps across tests.
 * connect, scanResults and grantLocation shape the device before a broadcast. notification, title,
 * mode and text read the results. idle advances the main looper in emulated time; waitFor also
 * gives real background threads wall-clock time.
 */
package com.cylerix.android.keepwifi.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;
import app.download.WifiNotifier;
import app.download.base.core.notify.WifiStateGuard;
import app.util.PrefsStore;
import com.cylerix.android.keepwifi.util.WifiAdmin;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** The emulated device's Wi-Fi, location and notifications, for the background-job tests. */
public final class WifiTestDevice {
  /**
   * Only static members; no instances.
   */
  private WifiTestDevice() {}

  public static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Drops what the app's singletons kept from an earlier test's application. */
  public static void reset() throws Exception {
    PrefsStore.instance = null;
    PrefsStore.appContext = null;
    // Rebuilt on each reset so WifiNotifier's admin holds the current test's application.
    WifiNotifier.wifiAdmin = new WifiAdmin(app());
    // Each named private static long is set to -1 by reflection, since setLong(null, ...) works
    // only on static fields. If a field is renamed, getDeclaredField throws and every test that
    // calls reset fails.
    for (String name : new String[] {"lastWifiEnabled", "lastWifiDisabled", "lastConnected", "lastDisconnected", "lastScanResults"}) {
      Field field = WifiStateGuard.class.getDeclaredField(name);
      field.setAccessible(true);
      field.setLong(null, -1L);
    }
  }

  public static WifiManager wifi() {
    return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
  }

  public static void grantLocation() {
    // Both the permissions and the location toggle are set, so checks needing either one pass.
    shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
  }

  /** Wi-Fi on and associated with ssid; a null ssid leaves it on but not connected. */
  public static void connect(String ssid, String bssid) {
    // Wi-Fi is enabled in both branches; only the association differs.
    wifi().setWifiEnabled(true);
    WifiInfo info = ShadowWifiInfo.newInstance();
    if (ssid != null) {
      shadowOf(info).setSSID(ssid);
      shadowOf(info).setBSSID(bssid);
      // COMPLETED marks the supplicant as associated with the given SSID and BSSID.
      shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
    } else {
      shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
    }
    shadowOf(wifi()).setConnectionInfo(info);
  }

  public static ScanResult network(String ssid, String bssid, String capabilities) {
    // Frequency 2412 and level -50 are fixed, so only SSID, BSSID and capabilities vary between
    // networks.
    return ShadowScanResult.newInstance(ssid, bssid, capabilities, 2412, -50);
  }

  public static void scanResults(ScanResult... results) {
    // Replaces any earlier scan list.
    shadowOf(wifi()).setScanResults(Arrays.asList(results));
  }

  public static NotificationManager notifications() {
    return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public static Notification notification(int id) {
    // Returns null when no notification with that id is active.
    return shadowOf(notifications()).getNotification(id);
  }

  public static String title(Notification n) {
    CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
    // Null when the notification has no title extra.
    return title == null ? null : title.toString();
  }

  /** The page a notification tap opens (MainActivity's intent_param_mode); API 31+ wants it immutable. */
  public static int mode(PendingIntent intent) {
    // Every mode check thus also asserts that the PendingIntent is immutable. It returns -1 when
    // the saved intent has no mode extra.
    if (!shadowOf(intent).isImmutable()) throw new AssertionError("mutable " + intent);
    return shadowOf(intent).getSavedIntent().getIntExtra("intent_param_mode", -1);
  }

  public static String text(android.view.View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  public static void idle(Duration duration) {
    // Runs main-looper tasks that fall due within the duration, advancing the emulated clock.
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  /** Runs the main looper until the condition holds; background threads do the rest. */
  public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
    // The deadline uses real time, because the condition waits on real threads.
    long end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos();
    while (!condition.getAsBoolean()) {
      if (System.nanoTime() > end) {
        throw new AssertionError("condition not met in " + seconds + " s");
      }
      // Running the queued main-looper tasks delivers results posted back from background threads;
      // the 50 ms sleep gives those threads time to run.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }
}
