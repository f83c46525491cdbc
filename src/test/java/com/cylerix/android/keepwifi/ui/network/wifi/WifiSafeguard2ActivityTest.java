/*
 * Exercises the Wi-Fi safety screen and the nearby list it opens. setUp points every DNS,
 * reachability and speed address in WifiNetworkUtil and SpeedTester at localhost or one
 * MockWebServer. That server's dispatcher answers /ping paths with the status held in pingStatus,
 * so a test chooses healthy or failing checks by setting that field before scanning. scan() fakes
 * a Wi-Fi connection, starts the activity and advances the paused main looper until one of the two
 * result layouts shows. click() clears the app's repeat-tap timestamps, so each tap in a test
 * counts.
 */
package com.cylerix.android.keepwifi.ui.network.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import app.common.base.RxBus;
import app.download.SpeedTester;
import app.download.WifiNetworkUtil;
import app.state.TextValue;
import com.android.pelrivik.baseui.dialog.CommonDialog;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.receiver.WifiTestDevice;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The safety scan runs its checks against local servers (DNS on localhost, the reachability pages
 * on a MockWebServer) and ends in the safe or the risk result.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSafeguard2ActivityTest {
  private final MockWebServer server = new MockWebServer();
  /**
   * Volatile because the dispatcher reads it on the server's threads while the test thread writes
   * it.
   */
  private volatile int pingStatus = 200;
  private WifiManager wifiManager;

  @Before
  public void setUp() throws Exception {
    // Drops the cached PrefsStore, so a value such as wifi_is_safe from an earlier test does not
    // carry over.
    app.util.PrefsStore.instance = null;
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Every /ping path gets the chosen status with no body; every other path, including
        // /speed, gets a "speed" body.
        if (request.getPath().startsWith("/ping")) return new MockResponse().setResponseCode(pingStatus);
        return new MockResponse().setBody("speed");
      }
    });
    server.start();
    // Both DNS hosts go to localhost, so the DNS checks pass no matter what pingStatus says.
    WifiNetworkUtil.dnsPrimaryHost = "localhost";
    WifiNetworkUtil.dnsSecondaryHost = "localhost";
    WifiNetworkUtil.pingGoogleUrl = server.url("/ping/1").toString();
    WifiNetworkUtil.pingBaiduUrl = server.url("/ping/2").toString();
    WifiNetworkUtil.pingFacebookUrl = server.url("/ping/3").toString();
    WifiNetworkUtil.pingTaobaoUrl = server.url("/ping/4").toString();
    SpeedTester.speedTestUrl = server.url("/speed").toString();

    Context app = RuntimeEnvironment.getApplication();
    wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    // Wi-Fi starts enabled; a test that does not call connectTo sees Wi-Fi on but not connected.
    wifiManager.setWifiEnabled(true);
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  private void connectTo(String ssid) {
    WifiInfo info = ShadowWifiInfo.newInstance();
    // Android reports SSIDs wrapped in double quotes, so the name is stored the same way.
    shadowOf(info).setSSID("\"" + ssid + "\"");
    shadowOf(info).setBSSID("02:11:22:33:44:55");
    shadowOf(info).setNetworkId(1);
    shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
    shadowOf(wifiManager).setConnectionInfo(info);
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Makes ConnectivityManager report a connected Wi-Fi network that agrees with the WifiManager
    // connection.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
  }

  /** Idles the paused main looper while the scan's background threads run, up to 40 s. */
  private static void runUntil(BooleanSupplier done) throws InterruptedException {
    // nanoTime is monotonic, so clock changes during the test cannot stretch or cut the 40 s
    // limit.
    long end = System.nanoTime() + Duration.ofSeconds(40).toNanos();
    while (!done.getAsBoolean() && System.nanoTime() < end) {
      // Each round moves the looper clock 100 ms so delayed UI steps run, and the 10 ms sleep
      // gives the scan's background threads time to post their results.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(10);
    }
    // Checked once more after the loop, so a timeout fails with this message instead of returning
    // quietly.
    assertTrue("not reached in time", done.getAsBoolean());
  }

  private WifiSafeguard2Activity scan() throws InterruptedException {
    connectTo("Home");
    WifiSafeguard2Activity activity = Robolectric.buildActivity(WifiSafeguard2Activity.class).setup().get();
    View safe = activity.findViewById(R.id.layout_safe);
    View danger = activity.findViewById(R.id.layout_danger);
    // Either result counts, so the same helper serves both the safe and the risk tests.
    runUntil(() -> safe.getVisibility() == View.VISIBLE || danger.getVisibility() == View.VISIBLE);
    return activity;
  }

  @Test
  public void healthyNetworkEndsSafe() throws Exception {
    WifiSafeguard2Activity activity = scan();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_safe).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.layout_danger).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.safescanview).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.rl_open_wifi).getVisibility());
    // Ending safe also saves wifi_is_safe as true.
    assertTrue(app.util.PrefsStore.getInstance().getBoolean("wifi_is_safe", false));
    // The safe result plays adopt.json.
    com.airbnb.lottie.LottieAnimationView lottie = activity.findViewById(R.id.lottie_safe);
    // Waits until the Lottie view has a loaded composition, which shows that its animation file
    // was found and parsed.
    runUntil(() -> lottie.getComposition() != null);

    click(activity.findViewById(R.id.tv_speed_test));
    Intent speed = shadowOf(activity).getNextStartedActivity();
    assertEquals(49, speed.getIntExtra("intent_param_mode", 0));
  }

  /** A second scan ends only after its own checks, even when its device scan ends at once. */
  @Test
  public void secondScanWaitsForItsOwnChecks() throws Exception {
    WifiSafeguard2Activity activity = scan();
    WifiSafeScan2View view = activity.findViewById(R.id.safescanview);
    // Starts a new round on the same activity after the first scan finished; the onLinkReady call
    // that follows has the device scan end at once.
    activity.resetScanState();
    view.onLinkReady();
    assertTrue(view.isScanning());
  }

  /** One tap acts, even when the clock ticks while it is handled (here while its id is read). */
  @Test
  public void oneTapActsWhenTheClockTicksMeanwhile() {
    WifiSafeguard2Activity activity = Robolectric.buildActivity(WifiSafeguard2Activity.class).setup().get();
    // Zeroes only the tap timestamp, so the guard sees this tap as the first one.
    app.util.ServiceUtils.lastRapidTapTime = 0;
    activity.onClick(new View(activity) {
      @Override
      public int getId() {
        try {
          // The 2 ms sleep moves the clock between the guard's time reading and this id read.
          Thread.sleep(2);
        } catch (InterruptedException e) {
          throw new AssertionError(e);
        }
        return R.id.layout_wifi_device;
      }
    });
    // A tap on layout_wifi_device opens WifiShareInfoActivity.
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertNotNull(next);
    assertEquals(WifiShareInfoActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void failingCheckServerShowsTheRiskRow() throws Exception {
    // Every reachability URL answers 500 while DNS still resolves, so only the reachability checks
    // fail.
    pingStatus = 500;
    WifiSafeguard2Activity activity = scan();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_danger).getVisibility());
    // Only the enable row shows; the dns and fake rows stay hidden because their checks passed.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_enable).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.layout_dns).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.layout_fake).getVisibility());
  }

  @Test
  public void backDuringTheScanAsksBeforeLeaving() {
    connectTo("Home");
    WifiSafeguard2Activity activity = Robolectric.buildActivity(WifiSafeguard2Activity.class).setup().get();
    // Half a second gets the scan running without letting it reach a result, so back is pressed
    // mid-scan.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    activity.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    CommonDialog dialog = null;
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof CommonDialog) dialog = (CommonDialog) f;
    }
    assertNotNull(dialog);
    // The dialog holds the screen open, and only the confirm button finishes it.
    assertTrue(!activity.isFinishing());
    click(dialog.getView().findViewById(R.id.btn_confirm));
    assertTrue(activity.isFinishing());
  }

  /** With Wi-Fi on but not connected, the button opens the nearby list, which returns its extras. */
  @Test
  public void nearbyButtonOpensTheListThatReturnsItsChoice() {
    // Scan results need both the permission and location turned on, so both are set before the
    // list reads them.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setLocationEnabled(true);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // Office is WPA2 and Cafe lists only [ESS], which makes Cafe the open network.
    shadowOf(wifiManager).setScanResults(Arrays.asList(
        ShadowScanResult.newInstance("Office", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
        ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:02", "[ESS]", -60, 2412)));

    WifiSafeguard2Activity activity = Robolectric.buildActivity(WifiSafeguard2Activity.class).setup().get();
    View button = activity.findViewById(R.id.btn_wifi_open);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_open_wifi).getVisibility());
    assertEquals(activity.getString(R.string.text_view_wifi_nearby), ((android.widget.TextView) button).getText().toString());
    click(button);
    // Started for a result, so the nearby list's choice comes back through setResult.
    Intent nearby = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(WifiNearbyActivity.class.getName(), nearby.getComponent().getClassName());

    ActivityController<WifiNearbyActivity> controller = Robolectric.buildActivity(WifiNearbyActivity.class, nearby).setup();
    WifiNearbyActivity list = controller.get();
    // A 100 ms idle lets the RecyclerView bind and lay out both rows.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    androidx.recyclerview.widget.RecyclerView rv = list.findViewById(R.id.rvNearbyWifi);
    assertEquals(2, rv.getAdapter().getItemCount());
    View cafe = null;
    // Only attached children are searched, which is enough here because both rows fit on screen.
    for (int i = 0; i < rv.getChildCount(); i++) {
      View row = rv.getChildAt(i);
      if ("Cafe".contentEquals(((android.widget.TextView) row.findViewById(R.id.tv_apk_name)).getText())) cafe = row;
    }
    assertNotNull(cafe);
    // An open network gets no lock icon.
    assertEquals(View.GONE, cafe.findViewById(R.id.iv_lock).getVisibility());
    click(cafe);
    long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
    // Idles and yields until the list finishes after the row tap, for up to 10 s, in case the
    // finish depends on other threads.
    while (!list.isFinishing() && System.nanoTime() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.yield();
    }
    assertTrue(list.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    Intent data = shadowOf(list).getResultIntent();
    // is_no_scan is false because scan results were available.
    assertEquals(false, data.getBooleanExtra("is_no_scan", true));
    // An open network is the one risk known here.
    assertEquals(1, data.getIntExtra("no_ok_count", -1));
  }

  /** The list's scan-results event shows the new results and starts no further scan. */
  @Test
  public void nearbyListScansOnceAndShowsTheResultsOfItsEvent() {
    WifiTestDevice.grantLocation();
    WifiTestDevice.scanResults(WifiTestDevice.network("Office", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]"));
    WifiNearbyActivity list = Robolectric.buildActivity(WifiNearbyActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The results change before the event is posted, so the count of 2 below can only come from
    // the refresh that the event triggers.
    WifiTestDevice.scanResults(WifiTestDevice.network("Office", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]"),
        WifiTestDevice.network("Cafe", "02:00:00:00:00:02", "[ESS]"));
    // Posts the same text event that the list listens for on RxBus.
    RxBus.getInstance().post(new TextValue("type_scan_results_available"));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.rvNearbyWifi)).getAdapter().getItemCount());
    // Robolectric answers each scan with one results broadcast.
    assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
        .filter(intent -> WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())).count());
  }

  /** Clicks without the app's repeat-tap guard seeing an earlier test's tap. */
  private static void click(View view) {
    // Both the call and the tap timestamps are zeroed, so neither guard rejects the click.
    app.util.ServiceUtils.lastRapidCallTime = 0;
    app.util.ServiceUtils.lastRapidTapTime = 0;
    view.performClick();
  }
}
