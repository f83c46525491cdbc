/*
 * Runs the speed tab of MainActivity against a local MockWebServer that serves a throttled
 * download and answers the delay probe. setUp points the speed test URL and the probe host and
 * port at that server and clears static preference state. setNetwork fakes either a connected
 * Wi-Fi or no network at all before openSpeedTab starts the activity, and tearDown destroys the
 * activity before shutting the server down. Because the download and probe run on their own
 * threads, waitFor alternates looper time with real sleeps. Further tests cover the rating dialog,
 * the no-network path, leaving the tab right after a start tap, and the gauge view on its own.
 */
package com.cylerix.android.keepwifi.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.download.SpeedTester;
import app.util.FileSizeUtils;
import app.util.PrefsStore;
import app.util.ServiceUtils;
import app.wifi.core.main.download.FlowTimer;
import com.cylerix.android.keepwifi.R;
import com.cylerix.android.keepwifi.ui.MainActivity;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import wifi.dialog.RatingDialog;

/**
 * Speed tab (tab 1 of MainActivity): a download from a local server ends in the result panel with
 * the speed worked out from the body, and then the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeedFragmentTest {
  /**
   * Size of each served body: 256 × 1024 = 262144 bytes, used both to build the response and to
   * bound the measured speed.
   */
  private static final int BODY_BYTES = 256 * 1024;
  private static final String SSID = "HomeNet";

  private final Context app = RuntimeEnvironment.getApplication();
  private MockWebServer server;
  private ActivityController<MainActivity> controller;

  @Before
  public void setUp() throws Exception {
    // Static fields outlive a single test in the same JVM, so they are cleared here to keep a
    // store from an earlier test out of this one.
    PrefsStore.instance = null;
    PrefsStore.appContext = null;
    server = new MockWebServer();
    // start picks a free local port, so the URL and the probe target below are read from the
    // running server.
    server.start();
    // MockWebServer answers queued responses in order whatever the path, so the path only has to
    // form a valid URL.
    SpeedTester.speedTestUrl = server.url("/speedTestDownload.data").toString();
    FlowTimer.probeHost = server.getHostName();
    FlowTimer.probePort = server.getPort();
  }

  @After
  public void tearDown() throws Exception {
    if (controller != null) {
      // A finishing activity lets the fragment stop its download and delay timer.
      controller.get().finish();
      // The lifecycle is walked down in order, so the activity is destroyed before the server it
      // may still be reading from shuts down.
      controller.pause().stop().destroy();
    }
    server.shutdown();
  }

  /** Wi-Fi SSID connected, active network available; or no network, Wi-Fi off and no SIM. */
  private void setNetwork(boolean online) {
    // Online means Wi-Fi on, the SSID inside the double quotes WifiInfo uses, a completed
    // supplicant state and an active connected Wi-Fi network. Offline turns Wi-Fi off, disconnects
    // and leaves no active network. The telephony shadow reports no SIM in both cases.
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    wifi.setWifiEnabled(online);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID("\"" + SSID + "\"");
    shadowOf(info).setSupplicantState(online ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
    shadowOf(wifi).setConnectionInfo(info);
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(online
        ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        : null);
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
        .setSimState(TelephonyManager.SIM_STATE_ABSENT);
  }

  private WifiSpeedFragment openSpeedTab() {
    // The activity starts with the mode extra this test uses to reach the speed tab, and 500 ms of
    // looper time lets its fragments attach before the lookup.
    Intent intent = new Intent(app, MainActivity.class).putExtra("intent_param_mode", 48);
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    idle(500);
    for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
      if (f instanceof WifiSpeedFragment) {
        return (WifiSpeedFragment) f;
      }
    }
    throw new AssertionError("speed tab not created");
  }

  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Runs the main looper while the download and delay probe run on their own threads. */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    // The 30-second limit is real time, not looper time, and on expiry the assertion fails with
    // "timed out". Each round gives the looper 100 ms and the worker threads 50 ms of real sleep.
    long end = System.currentTimeMillis() + 30_000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      idle(100);
      Thread.sleep(50);
    }
  }

  /**
   * Only fragments that are still added count, so a dismissed dialog that lingers in the list
   * reads as absent.
   */
  private static RatingDialog ratingDialog(WifiSpeedFragment fragment) {
    for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
      if (f instanceof RatingDialog && f.isAdded()) {
        return (RatingDialog) f;
      }
    }
    return null;
  }

  private static void tapStars(RatingDialog dialog, int stars) {
    View bar = dialog.requireView().findViewById(R.id.ratingbar);
    assertTrue(bar.getWidth() > 0);
    // The tap lands in the middle of the chosen star among five equal slots: for 3 stars on a
    // 500-pixel bar, x = 500 × 2.5 / 5 = 250. The width check above fails early if the dialog was
    // never laid out.
    float x = bar.getWidth() * (stars - 0.5f) / 5f;
    long now = SystemClock.uptimeMillis();
    // A down and an up at the same point form one tap on the bar, and 500 ms of looper time then
    // runs whatever the rating posts.
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5f, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5f, 0));
    idle(500);
  }

  /** 256 KiB in 32 KiB steps every 100 ms: the transfer lasts at least 700 ms. */
  private static MockResponse speedTestBody() {
    return new MockResponse().setBody(new Buffer().write(new byte[BODY_BYTES]))
        .throttleBody(32 * 1024, 100, TimeUnit.MILLISECONDS);
  }

  private static void clickAgain(View root) {
    // The button ignores taps within 500 ms of the previous guarded call.
    ServiceUtils.lastRapidCallTime = 0;
    root.findViewById(R.id.btn_again).performClick();
  }

  @Test
  public void downloadFromLocalServerShowsSpeedPanelThenRatingOnce() throws Exception {
    // One body is queued per expected download, and the request count later shows that exactly one
    // was made.
    server.enqueue(speedTestBody());
    setNetwork(true);
    WifiSpeedFragment fragment = openSpeedTab();
    View root = fragment.requireView();
    // The SSID label shows the name without the quotes WifiInfo carries.
    assertEquals(SSID, ((TextView) root.findViewById(R.id.tv_ssid)).getText().toString());
    assertEquals(View.GONE, root.findViewById(R.id.no_net_view).getVisibility());

    // started is taken before the tap, so the elapsed time covers more than the transfer and gives
    // a lower bound on the speed.
    long started = System.currentTimeMillis();
    clickAgain(root);
    waitFor(() -> ratingDialog(fragment) != null);
    long elapsedBound = System.currentTimeMillis() - started;

    assertEquals(1, server.getRequestCount());
    assertEquals(View.VISIBLE, root.findViewById(R.id.rl_bom).getVisibility());
    assertEquals(View.VISIBLE, root.findViewById(R.id.ll_speed_bom).getVisibility());
    // The average stored under the SSID is the body size over the transfer time, which lies
    // between the throttled 700 ms (less a margin for a slow test thread) and the whole wait.
    long speed = PrefsStore.getInstance().getLong(SSID, -1L);
    // Integer arithmetic throughout: with a 2000 ms wait the lower bound is 262144 / 2000 = 131,
    // times 1000 = 131000 bytes/s. The upper bound is 262144 / 350 = 748, times 1000 = 748000
    // bytes/s, with 350 ms being half the throttled 700 ms.
    assertTrue("speed " + speed, speed >= BODY_BYTES / elapsedBound * 1000);
    assertTrue("speed " + speed, speed <= BODY_BYTES / 350 * 1000);
    // The expected label is rebuilt with the same formatter and unit helper plus "/s", so the
    // check holds whatever unit tier the speed falls in.
    String shown = FileSizeUtils.formatSize(speed, "%.2f") + FileSizeUtils.getSizeUnit(speed) + "/s";
    assertEquals(shown, ((TextView) root.findViewById(R.id.tv_speed_bom)).getText().toString());
    // The delay reading must be digits followed by " ms", with trailing whitespace allowed.
    assertTrue(((TextView) root.findViewById(R.id.tv_delay)).getText().toString().matches("\\d+ ms\\s*"));
    assertEquals(app.getString(R.string.WIFIsafety_OneMore),
        ((TextView) root.findViewById(R.id.btn_again)).getText().toString());

    // Fewer than five stars: thanks toast, no store page, and the prompt is not shown again.
    tapStars(ratingDialog(fragment), 3);
    assertEquals(app.getString(R.string.tks_feedback), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(controller.get()).getNextStartedActivity());
    assertNull(ratingDialog(fragment));

    // A second queued body and a reset guard let a second run go through. The wait also requires
    // the panel to be fully faded in before an extra second of looper time checks that the rating
    // prompt does not appear again.
    server.enqueue(speedTestBody());
    clickAgain(root);
    waitFor(() -> server.getRequestCount() == 2
        && root.findViewById(R.id.rl_bom).getVisibility() == View.VISIBLE
        && root.findViewById(R.id.rl_bom).getAlpha() == 1f);
    idle(1000);
    assertNull(ratingDialog(fragment));
  }

  @Test
  public void fiveStarsOpenTheStorePage() {
    setNetwork(true);
    openSpeedTab();
    RatingDialog dialog = new RatingDialog();
    // The dialog is shown directly on the activity's fragment manager, so this test needs no
    // finished download first.
    dialog.show(controller.get().getSupportFragmentManager(), "");
    idle(500);
    ServiceUtils.lastRapidCallTime = 0;
    tapStars(dialog, 5);
    Intent market = shadowOf(controller.get()).getNextStartedActivity();
    assertNotNull(market);
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    // The store intent must be a VIEW whose data ends in this package's details page, and the
    // "is_graded" flag must be stored as true.
    assertTrue(market.getDataString().endsWith("details?id=" + app.getPackageName()));
    assertTrue(PrefsStore.getInstance().getBoolean("is_graded", false));
  }

  @Test
  public void withoutNetworkTheNoNetworkViewShowsAndNoTestRuns() {
    setNetwork(false);
    WifiSpeedFragment fragment = openSpeedTab();
    View root = fragment.requireView();
    assertEquals(View.VISIBLE, root.findViewById(R.id.no_net_view).getVisibility());
    assertEquals(View.GONE, root.findViewById(R.id.tv_ssid).getVisibility());

    // Tapping start with no network shows the exception string in the description and never
    // reaches the server.
    clickAgain(root);
    idle(1000);
    assertEquals(app.getString(R.string.GameAcceleration_Exception),
        ((TextView) root.findViewById(R.id.tv_desc)).getText().toString());
    assertEquals(0, server.getRequestCount());
  }

  /**
   * The tab's view going just after a start tap (fragment detached, activity kept): no crash and
   * no download; the tab then removed: its gauge is released.
   */
  @Test
  public void tabLeftJustAfterItsStartTapStopsQuietly() {
    setNetwork(true);
    WifiSpeedFragment fragment = openSpeedTab();
    WifiSpeedAniView gauge = fragment.requireView().findViewById(R.id.aniView);
    FragmentManager fm = controller.get().getSupportFragmentManager();
    List<Throwable> crashes = new CopyOnWriteArrayList<>();
    // The default handler receives uncaught exceptions from any thread, including the download and
    // probe workers. The old handler is put back in finally so later tests keep it.
    Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    try {
      clickAgain(fragment.requireView());
      // commitNow detaches the fragment at once, destroying its view right after the tap while the
      // fragment and activity remain.
      fm.beginTransaction().detach(fragment).commitNow();
      idle(1000);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(old);
    }
    // Comparing the list's text makes a failure print the collected exceptions.
    assertEquals("[]", crashes.toString());
    assertEquals(0, server.getRequestCount());

    // Removing the fragment ends it, and the gauge taken from its old view must have dropped its
    // outline bitmap.
    fm.beginTransaction().remove(fragment).commitNow();
    assertNull(gauge.outlineBitmap);
  }

  /** A gauge detached mid-animation follows new speeds once attached again. */
  @Test
  public void gaugeFollowsSpeedsAfterReattach() {
    // A bare Activity hosts the gauge, so only the view's own attach and detach matter.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout box = new FrameLayout(activity);
    activity.setContentView(box);
    WifiSpeedAniView gauge = new WifiSpeedAniView(activity);
    box.addView(gauge);
    // 4 << 20 is 4194304 and 1 << 20 is 1048576. The gauge is detached while heading for the first
    // target and must land exactly on the second after it is reattached.
    gauge.setTargetSpeed(4 << 20);
    box.removeView(gauge);
    idle(1500);
    box.addView(gauge);
    gauge.setTargetSpeed(1 << 20);
    idle(1500);
    assertEquals(1 << 20, gauge.currentSpeed);
  }
}
